/*
 * Carries a login's mobile number, password and device id.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LoginRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    public String mobile;
    public String password;
    @SerializedName(value = "device_id")
    public String deviceId;
    /**
     * Defaults to true, so it is sent as true unless changed.
     */
    @SerializedName(value = "get_info")
    public boolean getInfo = true;
}
