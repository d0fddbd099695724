// Stand-in for the EaseMob exception thrown when there is no call to answer or reject.
package com.easemob.exceptions;

public class EMNoActiveCallException extends Exception {
    public EMNoActiveCallException(String message) {
        super(message);
    }
}
