/*
 * Request body reporting a client-side payment outcome: the raw result string, a success flag and
 * the channel code under pay_type.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PayResultRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    public String result;
    public boolean success;
    @SerializedName("pay_type")
    public int payType;
}
