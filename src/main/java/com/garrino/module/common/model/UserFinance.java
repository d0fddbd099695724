/*
 * Summarizes a user's balances as floats, plus verification status and whether a payment password
 * is set, read from has_paypwd.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserFinance implements Serializable {

    private static final long serialVersionUID = 1L;

    public float balance;
    public float income;
    public float pay;
    public float unbalance;

    public Integer status; // 实名认证状态
    @SerializedName("has_paypwd")
    public boolean hasPayPassword; // 是否设置了支付密码

}
