/*
 * Handles incoming-call broadcasts: it does nothing unless EaseImHelper reports a login. For
 * "audio"-type calls it passes the caller id to EaseImHelper.startVideoCall, and it logs every
 * broadcast that passes the login check.
 */
package com.garrino.module.message.easeim;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garrino.app.util.Logger;

public class CallReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(final Context context, Intent intent) {
		if (!EaseImHelper.isLoggedIn2()) {
			return;
		}

		String from = intent.getStringExtra("from");
		String type = intent.getStringExtra("type");

		if ("audio".equals(type)) {
			EaseImHelper.startVideoCall(context, from);
		}

		Logger.logDebugTagged("CallReceiver", "app received a incoming call");
	}
}
