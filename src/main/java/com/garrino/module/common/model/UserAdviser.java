/*
 * Links a user to an adviser relation with status codes, a validity window and remaining session
 * quota. Only the user field is marked @Expose, and the remaining counts arrive as strings.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserAdviser implements Serializable {

    /**
     * Status 2 is normal and 9 is out of date.
     */
    public static final int STATUS_NORMAL = 2;
    public static final int STATUS_OUT_DATE = 9;

    public static final int CHAT_TYPE_PER_TIMES = 1;
    public static final int CHAT_TYPE_OTHER = 2;

    @Expose
    @SerializedName("user")
    public User user; // 用户信息

    public Integer status;
    @SerializedName("valid_time_start")
    public String validTimeStart; // 有效时间开始（不用管）
    @SerializedName("valid_time_end")
    public String validTimeEnd; // 有效时间截止（不用管）
    @SerializedName("valid_number")
    public String validNumber; // 剩余会话次数
    @SerializedName("valid_minute")
    public String validMinute; // 剩余会话分钟数

}
