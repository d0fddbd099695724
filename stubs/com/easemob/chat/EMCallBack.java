// Stand-in for the EaseMob result callback of login and send.
package com.easemob.chat;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);
}
