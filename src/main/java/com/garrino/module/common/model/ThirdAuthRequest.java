/*
 * Request body for signing in with a third-party OAuth code; oauthType carries a code such as the
 * OAUTH_TYPE_ values (WeChat 1, QQ 2, Taobao 3), and deviceId identifies the device.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ThirdAuthRequest implements Serializable {
	public static final int OAUTH_TYPE_WE_CHAT = 1;
	public static final int OAUTH_TYPE_QQ = 2;
	public static final int OAUTH_TYPE_TAO_BAO = 3;

	@SerializedName("oauth_code")
	public String oauthCode;
	@SerializedName("oauth_type")
	public int oauthType;
	@SerializedName("device_id")
	public String deviceId;
	@SerializedName("get_info")
	public boolean getInfo;
}
