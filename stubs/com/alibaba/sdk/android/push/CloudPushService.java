// Stand-in for the Alibaba cloud push service: registration succeeds, binding keeps the account.
package com.alibaba.sdk.android.push;

import android.content.Context;

public class CloudPushService {
    /** The bound account, null when none is bound. */
    public String boundAccount;

    public void register(Context context, CommonCallback callback) {
        callback.onSuccess();
    }

    public void bindAccount(String account, CommonCallback callback) {
        boundAccount = account;
        callback.onSuccess();
    }

    public void unbindAccount() {
        boundAccount = null;
    }
}
