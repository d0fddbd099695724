/*
 * Holds the event types posted on EventBus; subscribers match on the class, so each nested type is
 * its own channel. Field-less types only signal that something happened, while the others carry
 * one payload value, set in the constructor or, for the three WeChat result types, assigned after
 * construction.
 */
package com.garrino.app.global;

import com.garrino.module.common.model.User;

/**
 * EventBus 事件
 */
public class Event {

    public static class LoginStateChangedEvent {
    }

    public static class UserUpdateEvent {
        public User user;

        public UserUpdateEvent(User user) {
            this.user = user;
        }
    }

    public static class UserProfileChangedEvent {
    }

    public static class UserInfoRefreshRequestEvent {
    }

    public static class AdviserChangeEvent {
    }

    public static class AuthChangedEvent {
        public int authStatus;

        public AuthChangedEvent(int authStatus) {
            this.authStatus = authStatus;
        }
    }

    public static class ProfessionChangedEvent {
    }

    public static class FavoriteChangedEvent {
    }

    public static class QuestionRefreshEvent {
    }

    public static class JournalCategoryClosed {
    }

    public static class SmsCodeEvent {
        public String code;

        public SmsCodeEvent(String code) {
            this.code = code;
        }
    }

    /**
     * data is untyped, so subscribers must cast it to whatever type the poster used.
     */
    public static class UnreadCountEvent {
        public Object data;

        public UnreadCountEvent(Object data) {
            this.data = data;
        }
    }

    public static class NewMessageEvent {
    }

    //微信回调结果，resp 为 BaseResp
    public static class WeChatAuthEvent {
        public Object resp;
    }

    /**
     * There is no constructor, so resp stays null until the poster assigns it.
     */
    public static class ShareResultEvent {
        public Object resp;
    }

    public static class WxPayResultEvent {
        public Object resp;
    }
}
