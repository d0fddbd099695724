/*
 * Describes a customer account: profile details, finance and extend sections reused from User, an
 * adviser link, and service validity fields with a status code.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Customer implements Serializable {

    /**
     * Values for status; only these two codes are named here.
     */
    public static final int STATUS_NORMAL = 2;
    public static final int STATUS_OUT_DATE = 9;

    @Expose
    public Long id;
    @Expose
    public Integer sex;
    @Expose
    public String date;
    @Expose
    public String birthday;
    @Expose
    public Integer age;
    @Expose
    public String area;
    @Expose
    public String mobile;
    @Expose
    public String signature;
    @Expose
    public String lname;
    @Expose
    public String uname;
    @Expose
    public String key;
    @Expose
    public String email;
    @Expose
    public String avatar;
    @Expose
    public Boolean vip;
    @Expose
    public User.Finance finance;
    @Expose
    public User.Extend extend;
    @Expose
    @SerializedName(value = "adviser_id")
    public Long adviserId;
    public Integer status;   // 状态
    @SerializedName(value = "valid_time_start")
    public String validTimeStart; // 有效时间开始
    @SerializedName(value = "valid_time_end")
    public String validTimeEnd; // 有效时间结束
    /**
     * The service count and minutes arrive as strings, not numbers.
     */
    @SerializedName(value = "valid_number")
    public String validNumber;  // 服务次数
    @SerializedName(value = "valid_minute")
    public String validMinute;  // 服务分钟
}
