/*
 * Request body that registers a mobile number against a third-party OAuth code, together with an
 * SMS code. oauthType takes codes like ThirdAuthRequest.OAUTH_TYPE_, and both flags are
 * primitives, so they are always sent.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ThirdRegisterRequest implements Serializable {
    public String mobile;
    @SerializedName("oauth_code")
    public String oauthCode;
    @SerializedName("oauth_type")
    public int oauthType;
    public String code; // 短信验证码
    @SerializedName("autologin")
    public boolean autoLogin;
    @SerializedName("device_id")
    public String deviceId;
    @SerializedName("get_info")
    public boolean getInfo;
}
