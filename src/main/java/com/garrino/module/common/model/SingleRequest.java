/*
 * Request body with fields for the fee type, an adviser, content and a password change. Boxed
 * fields left null are not written by Gson's default serialization, so each request sends only the
 * fields it sets.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SingleRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("fee_type")
	public Integer feeType; // 1求助，2悬赏
	@SerializedName("adviser_user_id")
	public Long adviserUserId;
	public String content;
	public String password;
	@SerializedName("new_password")
	public String newPassword;
	@SerializedName("need_check")
	public Integer needCheck; // 1是，0否
}
