// Stand-in for the EaseMob call state listener with its states and errors.
package com.easemob.chat;

public interface EMCallStateChangeListener {
    enum CallState {
        CONNECTING, CONNECTED, ACCEPTED, DISCONNNECTED
    }

    enum CallError {
        ERROR_NONE, ERROR_TRANSPORT, ERROR_INAVAILABLE, REJECTED, ERROR_NORESPONSE, ERROR_BUSY
    }

    void onCallStateChanged(CallState callState, CallError error);
}
