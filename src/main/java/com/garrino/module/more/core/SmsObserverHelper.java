/*
 * Registers an SMS observer and, when it fires, reads the newest inbox message. If the body
 * contains one of the listed keywords, the code is extracted with CodeExtractor and posted on the
 * default EventBus as an SmsCodeEvent. registerObserver creates a new observer on every call and
 * keeps no reference to it.
 */
package com.garrino.module.more.core;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.garrino.app.global.Event;
import com.garrino.app.util.CodeExtractor;

import de.greenrobot.event.EventBus;

public class SmsObserverHelper {

    public static void registerObserver(Context context) {
        SmsContentObserver contentObserver = new SmsContentObserver(new Handler());
        // Passing true for notifyForDescendants makes changes under any sms sub-Uri trigger the
        // observer.
        context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"),
                true, contentObserver);
    }

    public static void handleLatestSms(Context context) {
        String[] projection = new String[]{"_id", "thread_id", "address", "person", "date", "body"};
        String[] args = new String[]{};
        String orderBy = "";
        //注意需要"date=(select max(date) from sms)"这个条件
        Uri contentUri = Uri.parse("content://sms/inbox");
        // The selection keeps only rows whose date equals the newest date in the whole sms table.
        // If that newest message isn't in the inbox, the query returns no rows and nothing is
        // posted.
        Cursor cursor = context.getContentResolver().query(contentUri,
                projection, "date=(select max(date) from sms)", args, orderBy);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    // Only the first matching row is read, even when several messages share the
                    // newest date.
                    if (cursor.moveToNext()) {
                        String body = cursor.getString(cursor.getColumnIndex("body"));
                        if (body != null) {
                            int smsId = cursor.getInt(cursor.getColumnIndex("_id"));
                            if (body.contains("乐知APP") || body.contains("乐知APP") || body.contains("乐知") || body.contains("乐知")) {
                                // Whatever CodeExtractor returns is posted as is; nothing here
                                // checks it.
                                String code = CodeExtractor.extractCode(body);
                                EventBus.getDefault().post(new Event.SmsCodeEvent(code));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, including one from a missing column, is printed and swallowed.
                // The finally block still closes the cursor.
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
    }
}
