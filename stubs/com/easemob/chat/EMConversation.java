// Stand-in for an EaseMob conversation: one user's messages with one peer and the unread count.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    private final String mUserName;
    private final List<EMMessage> mMessages = new ArrayList<EMMessage>();
    private int mUnreadCount;

    EMConversation(String userName) {
        mUserName = userName;
    }

    /** The peer's IM id. */
    public String getUserName() {
        return mUserName;
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(mMessages);
    }

    public synchronized EMMessage getLastMessage() {
        return mMessages.isEmpty() ? null : mMessages.get(mMessages.size() - 1);
    }

    public synchronized int getMsgCount() {
        return mMessages.size();
    }

    public synchronized int getUnreadMsgCount() {
        return mUnreadCount;
    }

    /**
     * Only the counter is reset here, whereas the SDK's messages also carry their own unread flag,
     * which it clears.
     */
    public synchronized void markAllMessagesAsRead() {
        mUnreadCount = 0;
    }

    synchronized void addMessage(EMMessage message, boolean unread) {
        mMessages.add(message);
        if (unread) {
            mUnreadCount++;
        }
    }
}
