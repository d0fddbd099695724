// Stand-in for an EaseMob text message.
package com.easemob.chat;

public class EMMessage {
    private String mFrom;
    private final String mTo;
    private final String mText;
    private final long mMsgTime = System.currentTimeMillis();

    private EMMessage(String from, String to, String text) {
        mFrom = from;
        mTo = to;
        mText = text;
    }

    /** A text message from the logged-in user to the given IM id. */
    public static EMMessage createTxtSendMessage(String content, String to) {
        return new EMMessage(EMChatManager.getInstance().getCurrentUser(), to, content);
    }

    public String getFrom() {
        return mFrom;
    }

    /** Sends as another user, e.g. a peer whose message reaches the logged-in user. */
    public void setFrom(String from) {
        mFrom = from;
    }

    public String getTo() {
        return mTo;
    }

    public String getText() {
        return mText;
    }

    public long getMsgTime() {
        return mMsgTime;
    }
}
