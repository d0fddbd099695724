// Stand-in for the Umeng update agent: the check always finds no update.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    /** Status reported to the listener when there is no newer version. */
    public static final int STATUS_NO_UPDATE = 1;
    private static UmengUpdateListener sListener;

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sListener = listener;
    }

    public static void setUpdateUIStyle(int style) {
    }

    public static boolean isIgnore(Context context, UpdateResponse response) {
        return false;
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
    }

    public static void update(Context context) {
        if (sListener != null) {
            sListener.onUpdateReturned(STATUS_NO_UPDATE, null);
        }
    }
}
