/*
 * Bundles share content for two share kinds, journal and invite, with link, title, icon, QR code
 * text and invite code. Link and title arrive under the shorter JSON keys link and title.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserShare implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int SHARE_TYPE_JOURNAL = 1;
    public static final int SHARE_TYPE_INVITE = 2;

    public int shareType;
    public String content; // 百科详情内容
    @SerializedName("link")
    public String shareUrl; // 收获分享链接
    @SerializedName("title")
    public String shareTitle; // 分享页面标题
    public String icon;
    public String qrcode; // 二维码内容
    @SerializedName("invite_code")
    public String inviteCode; // 邀请码

}
