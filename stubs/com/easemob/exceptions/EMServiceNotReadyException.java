// Stand-in for the EaseMob exception thrown when the IM is not logged in.
package com.easemob.exceptions;

public class EMServiceNotReadyException extends Exception {
    public EMServiceNotReadyException(String message) {
        super(message);
    }
}
