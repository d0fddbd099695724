/*
 * Request body for topping up: the amount in money and the payment channel code under pay_type.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RechargeRequest implements Serializable {
    private static final long serialVersionUID = 1L;

	public float money;
	@SerializedName("pay_type")
	public int payType;
}
