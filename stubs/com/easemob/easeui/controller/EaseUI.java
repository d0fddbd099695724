// Stand-in for the EaseUI controller: holds the app's provider of user profiles.
package com.easemob.easeui.controller;

import com.easemob.easeui.domain.EaseUser;

public class EaseUI {
    private static final EaseUI INSTANCE = new EaseUI();
    private EaseUserProfileProvider mUserProvider;

    public static EaseUI getInstance() {
        return INSTANCE;
    }

    public void setUserProfileProvider(EaseUserProfileProvider provider) {
        mUserProvider = provider;
    }

    public EaseUserProfileProvider getUserProfileProvider() {
        return mUserProvider;
    }

    public interface EaseUserProfileProvider {
        /** Looks the IM user up and answers through the callback. */
        void getUser(String username, UserCallback callback);
    }

    public interface UserCallback {
        void onFinish(EaseUser user);
    }
}
