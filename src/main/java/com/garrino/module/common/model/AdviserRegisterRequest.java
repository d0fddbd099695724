/*
 * Body sent to apply for adviser certification, written by Gson. The old type field is deprecated
 * in favour of adviserType, which is sent under the key "group". By default Gson leaves out null
 * fields, so unset Integer fields are omitted, while the int category is always sent.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 专家认证提交对象
 * com.garrino.module.common.model
 */
public class AdviserRegisterRequest implements Serializable {
    /**
     * Primitive int, so it is sent as 0 when not set.
     */
    @Expose
    public int category;
    @Expose
    public String name;
    @Expose
    public String avatar;
    @Expose
    public String summary;
    @Expose
    public String idcard;

    @Expose
    @SerializedName("area")
    public String area;

    @Expose
    @SerializedName("street")
    public String street;

    /**
     * Sent under the same key names that Adviser reads back: area, street and orgcode.
     */
    @Expose
    @SerializedName("orgcode")
    public String orgcode;

    /**
     * 类型：1 工作室，2 公司，3 集体
     */
    @Deprecated
    @Expose
    public Integer type;

    /**
     * 专家类型
     */
    @Expose
    @SerializedName("group")
    public Integer adviserType;

    /**
     * 收费类型
     * 1 国内普通
     * 2 国内授权
     */
    @Expose
    @SerializedName("fee_type")
    public Integer feeType;
}
