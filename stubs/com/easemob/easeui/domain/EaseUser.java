// Stand-in for the EaseUI user: IM id, nick, avatar URL and the app's own data for the user.
package com.easemob.easeui.domain;

public class EaseUser {
    private final String mUsername;
    private String mNick;
    private String mAvatar;
    private Object mTag;

    public EaseUser(String username) {
        mUsername = username;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getNick() {
        return mNick;
    }

    public void setNick(String nick) {
        mNick = nick;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public void setAvatar(String avatar) {
        mAvatar = avatar;
    }

    /** The app's object for this user; the conversation list puts it on the avatar view. */
    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }
}
