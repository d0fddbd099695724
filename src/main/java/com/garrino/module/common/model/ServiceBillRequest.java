/*
 * Request body for buying a service: price type, pay type and num, all boxed so that unset values
 * are left out of the JSON.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServiceBillRequest implements Serializable {
	@Expose
	@SerializedName("price_type")
	public Integer priceType; 
	@Expose
	@SerializedName("pay_type")
	public Integer payType;
	@Expose
	public Integer num; // 时长或者小时或者天
	
}
