// Stand-in for the Tencent stat event types that com.tencent.stat.a.b uses.
package com.tencent.stat.a;

public enum f {
    SESSION_ENV(2);

    private final int code;

    f(int code) {
        this.code = code;
    }

    public int a() {
        return code;
    }
}
