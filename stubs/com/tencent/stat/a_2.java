// Stand-in for the Tencent stat user info that com.tencent.stat.a.b reads (no user known here).
package com.tencent.stat;

public class a_2 {
    public int e() {
        return 0;
    }

    public String f() {
        return null;
    }

    public int g() {
        return 0;
    }
}
