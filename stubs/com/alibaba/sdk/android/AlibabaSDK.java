// Stand-in for the Alibaba OneSDK entry: init always succeeds and hands out the push service.
package com.alibaba.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.push.CloudPushService;

public class AlibabaSDK {
    private static final CloudPushService PUSH_SERVICE = new CloudPushService();

    /**
     * Only onSuccess is ever posted here; the real SDK can report onFailure.
     */
    public static void asyncInit(Context context, final InitResultCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public static <T> T getService(Class<T> type) {
        return type == CloudPushService.class ? type.cast(PUSH_SERVICE) : null;
    }
}
