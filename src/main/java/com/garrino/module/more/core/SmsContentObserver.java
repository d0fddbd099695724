/*
 * Watches the SMS provider and, on every change notification, logs it and has SmsObserverHelper
 * check the newest inbox message for a code. Callbacks run on the Handler passed in, and
 * selfChange doesn't affect what is done.
 */
package com.garrino.module.more.core;

import android.database.ContentObserver;
import android.os.Handler;

import com.garrino.app.application.APP;
import com.garrino.app.util.LogUtil;

public class SmsContentObserver extends ContentObserver {
    static String TAG = "SMSContentObserver";

    public SmsContentObserver(Handler handler) {
        super(handler);
        LogUtil.logInfoTagged(TAG, "SMSContentObserver");
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        LogUtil.logInfoTagged(TAG, "onChange>>" + selfChange);
        SmsObserverHelper.handleLatestSms(APP.getInstance());
    }
}
