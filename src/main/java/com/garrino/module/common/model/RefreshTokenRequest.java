/*
 * Request body pairing the refresh token with the device id, under snake_case keys.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RefreshTokenRequest implements Serializable {
    @SerializedName("refresh_token")
    public String refreshToken;
    @SerializedName("device_id")
    public String deviceId;
}
