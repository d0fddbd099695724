/*
 * Service bill model read from JSON; every field carries @Expose and is boxed, so keys absent from
 * a reply stay null instead of defaulting to 0.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ServiceBill implements Serializable {

    @Expose
    public Integer id;

	@Expose
	@SerializedName("start_time")
	public String startTime;
	@Expose
	@SerializedName("end_time")
	public String endTime;
	@Expose
	public Integer amount;
	@Expose
	public Integer status;
	@Expose
	@SerializedName("module_id")
	public Integer moduleId;
	@Expose
	public String module;
	@Expose
	public String describe;
	
}
