// Stand-in for the Tencent stat store that com.tencent.stat.a.b asks for the user info.
package com.tencent.stat;

import android.content.Context;

public class t {
    private static final t INSTANCE = new t();

    public static t a(Context context) {
        return INSTANCE;
    }

    public a_2 b(Context context) {
        return new a_2();
    }
}
