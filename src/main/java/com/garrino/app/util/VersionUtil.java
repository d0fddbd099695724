/*
 * Reads the app's versionName from PackageManager; if the lookup fails it logs the stack trace and
 * returns an empty string.
 */
package com.garrino.app.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtil {

    // 当前版本名
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
