/*
 * Models a message-center entry with a title, content, time, type, count and unread count. The
 * MESSAGE_TYPE constants are the codes held in type: getAvatarResId maps a code to a drawable
 * resource, and getTypeText maps it to a label. The MODULE constants are separate string
 * identifiers.
 */
package com.garrino.module.common.model;

import com.garrino.xiaosi.R;

import java.io.Serializable;

public class Message implements Serializable {

    /**
     * Module strings are matched as exact values; some differ from Common.Module's, for example
     * "Customize" here against "ServiceCustomize" there.
     */
    public static final String MODULE_COMMON = "Common";
    public static final String MODULE_USER_ADVISER = "UserAdviser"; //私人顾问
    public static final String MODULE_USER_ADVISER_RESERVE = "UserAdviserReserve";   //预约通知
    public static final String MODULE_ADVISER_SERVICE = "AdviserService";  // 私家定制服务
    public static final String MODULE_CUSTOMIZE = "Customize"; //定制通知
    public static final String MODULE_QUESTION_NORMAL = "QuestionNormal";
    public static final String MODULE_QUESTION_REWARD = "QuestionReward";

    /**
     * The talk type is 99, while the others run from 1 to 6.
     */
    public static final int MESSAGE_TYPE_TALK = 99;
    public static final int MESSAGE_TYPE_SYSTEM = 1;
    public static final int MESSAGE_TYPE_DEAL = 2;
    public static final int MESSAGE_TYPE_REWARD = 3;
    public static final int MESSAGE_TYPE_CUSTOMIZE = 4;
    public static final int MESSAGE_TYPE_ADVISER = 5;
    public static final int MESSAGE_TYPE_CUSTOMIZE_SERVICE = 6;

    /**
     * Starts from the system icon, so MESSAGE_TYPE_SYSTEM (1), which has no case, and any unknown
     * code such as 0 both get it; for example, 3 returns the reward icon.
     */
    public static int getAvatarResId(int messageType) {
        int avatarResId = R.drawable.ic_message_system;
        switch (messageType) {
            case MESSAGE_TYPE_TALK:
                avatarResId = R.drawable.ic_message_chat;
                break;
            case MESSAGE_TYPE_DEAL:
                avatarResId = R.drawable.ic_message_deal;
                break;
            case MESSAGE_TYPE_REWARD:
                avatarResId = R.drawable.ic_message_reward;
                break;
            case MESSAGE_TYPE_CUSTOMIZE:
                avatarResId = R.drawable.ic_message_custom;
                break;
            case MESSAGE_TYPE_CUSTOMIZE_SERVICE:
                avatarResId = R.drawable.ic_message_custom_service;
                break;
            case MESSAGE_TYPE_ADVISER:
                avatarResId = R.drawable.ic_message_adviser;
                break;
        }
        return avatarResId;
    }

    /**
     * Unlike getAvatarResId, SYSTEM has its own case here; any other unlisted code, such as 0,
     * falls to the generic label.
     */
    public static String getTypeText(int messageType) {
        String typeText;
        switch (messageType) {
            case MESSAGE_TYPE_TALK:
                typeText = "会话消息";
                break;
            case MESSAGE_TYPE_DEAL:
                typeText = "交易消息";
                break;
            case MESSAGE_TYPE_REWARD:
                typeText = "悬赏通知";
                break;
            case MESSAGE_TYPE_CUSTOMIZE:
                typeText = "定制消息";
                break;
            case MESSAGE_TYPE_ADVISER:
                typeText = "私人顾问通知";
                break;
            case MESSAGE_TYPE_CUSTOMIZE_SERVICE:
                typeText = "私人定制服务通知";
                break;
            case MESSAGE_TYPE_SYSTEM:
                typeText = "系统消息";
                break;
            default:
                typeText = "消息中心";
                break;
        }
        return typeText;
    }

    public String title;
    public String content;
    public String time;
    public int type; // MessageType:1+
    /**
     * count and unread are plain ints and read as 0 when absent.
     */
    public int count;
    public int unread;

    public Message() {

    }
}
