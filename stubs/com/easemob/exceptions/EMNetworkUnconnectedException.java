// Stand-in for the EaseMob exception thrown when the IM has no connection.
package com.easemob.exceptions;

public class EMNetworkUnconnectedException extends Exception {
    public EMNetworkUnconnectedException(String message) {
        super(message);
    }
}
