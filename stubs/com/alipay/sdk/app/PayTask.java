// Stand-in for the Alipay SDK pay task: no payment completes unless a test asks for one.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public static final String UNPAID = "6001";
    /** Status the next pay() returns; it falls back to UNPAID after that call. Only tests set it ("9000" = paid). */
    public static volatile String nextResultStatus = UNPAID;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        String status = nextResultStatus;
        nextResultStatus = UNPAID;
        return "resultStatus={" + status + "};memo={};result={}";
    }
}
