/*
 * Turns call broadcasts into start, end and missed-call callbacks for subclasses by remembering
 * the last phone state, whether the current call is incoming, and the call's start time and
 * number. An outgoing-call broadcast opens an outgoing call, and later phone-state broadcasts
 * drive ringing, answering and hanging up.
 */
package com.garrino.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Follows the phone calls (NEW_OUTGOING_CALL and PHONE_STATE broadcasts) and reports when each
 * starts and ends, and missed calls. Times are in milliseconds.
 */
public abstract class OutGoingCallReceiver extends BroadcastReceiver {
    private String mLastState = TelephonyManager.EXTRA_STATE_IDLE;
    private boolean mIncoming;
    private long mCallStart;
    private String mNumber;

    @Override
    public void onReceive(Context context, Intent intent) {
        long now = System.currentTimeMillis();
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            mNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            mIncoming = false;
            mCallStart = now;
            // Marking OFFHOOK here makes the phone-state OFFHOOK that follows the dial look like a
            // repeat, so that broadcast is skipped.
            mLastState = TelephonyManager.EXTRA_STATE_OFFHOOK;
            onOutgoingCallStarted(mNumber, mCallStart);
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // Repeated states are dropped, so each transition fires at most one callback.
        if (state == null || state.equals(mLastState)) {
            return;
        }
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            mNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            mIncoming = true;
            mCallStart = now;
            onIncomingCallStarted(mNumber, mCallStart);
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            // IDLE straight after RINGING means the call was never answered. RINGING, then
            // OFFHOOK, then IDLE, for example ringing at 1000 and hanging up at 60000, gives
            // onIncomingCallEnded(number, 1000, 60000).
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(mLastState)) {
                onMissedCall(mNumber, mCallStart);
            } else if (mIncoming) {
                onIncomingCallEnded(mNumber, mCallStart, now);
            } else {
                onOutgoingCallEnded(mNumber, mCallStart, now);
            }
        }
        // OFFHOOK has no branch of its own: answering an incoming call only updates the state
        // here, and mCallStart keeps the ringing time.
        mLastState = state;
    }

    protected abstract void onIncomingCallStarted(String number, long start);

    protected abstract void onOutgoingCallStarted(String number, long start);

    protected abstract void onIncomingCallEnded(String number, long start, long end);

    protected abstract void onOutgoingCallEnded(String number, long start, long end);

    protected abstract void onMissedCall(String number, long start);
}
