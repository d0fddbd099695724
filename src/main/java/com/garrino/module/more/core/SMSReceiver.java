/*
 * Logs each broadcast it receives under the "MessageReceiver" tag; the SMS-received action is
 * matched but triggers no further work.
 */
package com.garrino.module.more.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garrino.app.util.Logger;

public class SMSReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.logInfoTagged("MessageReceiver", "onReceive");
		if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {

		}
	}
}
