// Stand-in for the Tencent stat settings that com.tencent.stat.a.b reads (none are set here).
package com.tencent.stat;

import android.content.Context;

public class c {
    public static String a(Context context) {
        return null;
    }

    public static String b(Context context) {
        return null;
    }

    public static String c(Context context) {
        return null;
    }

    public static String d(Context context) {
        return null;
    }
}
