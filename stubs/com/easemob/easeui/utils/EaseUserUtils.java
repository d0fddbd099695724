// Stand-in for the EaseUI user helper: asks the app's profile provider for a user.
package com.easemob.easeui.utils;

import com.easemob.easeui.controller.EaseUI;
import com.easemob.easeui.domain.EaseUser;

public class EaseUserUtils {
    /** Answers a user with only the IM id when the app set no provider. */
    public static void getUserInfo(String username, EaseUI.UserCallback callback) {
        EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
        if (provider == null) {
            callback.onFinish(new EaseUser(username));
        } else {
            provider.getUser(username, callback);
        }
    }
}
