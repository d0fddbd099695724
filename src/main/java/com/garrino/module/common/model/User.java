/*
 * Models a user account parsed from JSON, with nested finance and extended-profile classes and
 * helpers for sex text and adviser presence. When Gson exposure filtering is on, it keeps only the
 * fields marked @Expose. birthday, extend and adviser lack that mark and are dropped in that mode.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable {

    /**
     * Search and info type codes are separate sets, and the ID code is 1 in both.
     */
    public static final int SEARCH_TYPE_ID = 1;
    public static final int SEARCH_TYPE_MOBILE = 2;

    public static final int INFO_TYPE_ID = 1;
    public static final int INFO_TYPE_PHONE = 2;
    public static final int INFO_TYPE_IM_ID = 3;

    /**
     * Sex codes are 0 for female and 1 for male.
     */
    public static final int SEX_FEMALE = 0;
    public static final int SEX_MALE = 1;

    @Expose
    public Long id; // 用户ID
    @Expose
    public String key; // 用于判断登录状态和安全设置，添加验证码，登录密码，支付密码返回
    @Expose
    public String lname; // 登录账号（字母+数字组合）
    @Expose
    public String uname; // 用户名（中文用户名）
    @Expose
    public String avatar; // 用户头像
    @Expose
    public Integer sex; // 用户性别 1:男 0:女
    @Expose
    public String signature; // 个性签名/备注
    @Expose
    public String email; // 用户邮箱
    @Expose
    public String mobile; // 用户手机
    @Expose
    public String area; // 地区，省、市
    @Expose
    public String age;
    @Expose
    public Boolean vip; // 是否是VIP用户 true:是 false:否
    @Expose
    public String date; // 首次登录的日期
    @Expose
    public Finance finance; // 财务信息

    public String birthday;
    public Extend extend;
    public Adviser adviser;

    /**
     * Returns true whenever an adviser object is present, so a user parsed without adviser data
     * returns false.
     */
    public boolean hasOpenGarrino() {
        return adviser != null;
    }

    /**
     * Null is mapped to -1 before the switch, because switching on a null Integer would throw when
     * unboxed. -1 and any other unknown code return 未知. Example: getSexText(1) gives 男.
     */
    public static String getSexText(Integer sex) {
        String text = "未知";
        if (sex == null) sex = -1;
        switch (sex) {
            case SEX_FEMALE:
                text = "女";
                break;
            case SEX_MALE:
                text = "男";
                break;
        }
        return text;
    }

    /**
     * Boxed fields let a missing value stay null rather than zero.
     */
    public static class Finance implements Serializable {
        public Float balance; // 可用余额
        public Float unbalance; // 不可用余额
        public Integer status;
        public Integer coin; // 寻答币
        public Integer score; // 诚信积分
    }

    /**
     * Counts are primitive ints and read 0 when absent; the im_pwd key maps to imPassword.
     */
    public static class Extend implements Serializable {
        @SerializedName("accord_good_num")
        public int accordGoodNum;
        @SerializedName("accord_adopt_num")
        public int accordAdoptNum;
        @SerializedName("accord_bad_num")
        public int accordBadNum;
        @SerializedName("im_uid")
        public String imUid;
        @SerializedName("im_pwd")
        public String imPassword;
    }

}
