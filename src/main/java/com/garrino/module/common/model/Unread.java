/*
 * Holds three unread-answer counters that Gson fills from snake_case keys; as int fields they read
 * 0 when a key is absent.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Unread implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("question_custom")
    public int questionCustom; // 私人回答未读数
    @SerializedName("question_normal")
    public int questionNormal; // 正常回答未读数
    @SerializedName("question_reward")
    public int questionReward; // 悬赏回答未读数

}
