/*
 * Request body for registering with a mobile number, password and SMS code. autoLogin and getInfo
 * are boxed, so Gson omits them when they are null, and inviteCode is likewise left out when null.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RegisterRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	public String mobile;
	public String password;
	public String code; // 短信验证码
	@SerializedName("autologin")
	public Boolean autoLogin;
	@SerializedName("get_info")
	public Boolean getInfo;
	@SerializedName("invite_code")
	public String inviteCode;
}
