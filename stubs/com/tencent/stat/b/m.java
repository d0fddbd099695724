// Stand-in for the Tencent stat helpers that com.tencent.stat.a.b calls.
package com.tencent.stat.b;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class m {
    /** Puts the value only when it is not empty. */
    public static void a(JSONObject json, String key, String value) throws JSONException {
        if (value != null && value.length() > 0) {
            json.put(key, value);
        }
    }

    public static int w(Context context) {
        return 0;
    }

    public static String n(Context context) {
        return null;
    }

    public static int E(Context context) {
        return 0;
    }
}
