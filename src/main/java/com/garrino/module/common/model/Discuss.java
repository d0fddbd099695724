/*
 * Models one discussion comment on an article: its content, time, author, approval count and the
 * user it replies to.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Discuss implements Serializable {

    public Integer id;
    public String content;
    public String time;
    public User user;
    @SerializedName(value = "article_id")
    public Integer articleId;
    @SerializedName(value = "approve_num")
    public int approveNum;
    @SerializedName(value = "reply_user")
    public User replyUser;
}
