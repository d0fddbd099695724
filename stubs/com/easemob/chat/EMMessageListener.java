// Stand-in for the EaseMob listener of messages that reach the logged-in user (called on the main thread).
package com.easemob.chat;

public interface EMMessageListener {
    void onMessageReceived(EMMessage message);
}
