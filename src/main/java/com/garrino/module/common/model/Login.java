package com.garrino.module.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Result of login, register and token refresh.
 */
public class Login implements Serializable {
    @SerializedName("access_token")
    public String accessToken;
    @SerializedName("refresh_token")
    public String refreshToken;
    public User user;
}
