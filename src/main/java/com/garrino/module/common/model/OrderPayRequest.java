/*
 * Request body naming the payment channel under pay_type, as a code such as the Order.PAY_TYPE_
 * values.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderPayRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    @SerializedName("pay_type")
    public int payType;
}
