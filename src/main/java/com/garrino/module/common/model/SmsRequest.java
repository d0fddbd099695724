/*
 * Request body asking for an SMS code: mobile is the target number, and type takes a purpose value
 * like the type_ constants, which cover registration, password reset, verification, binding and
 * mobile changes.
 */
package com.garrino.module.common.model;

import java.io.Serializable;

public class SmsRequest implements Serializable {
    public static final String type_v_mobile_reg = "v_mobile_reg";
    public static final String type_v_mobile_repwd = "v_mobile_repwd";
    public static final String type_v_mobile_verify = "v_mobile_verify";
    public static final String type_v_mobile_bind = "v_mobile_bind";
    public static final String type_v_mobile_pay_remobi = "v_mobile_pay_remobi";
    public static final String type_v_mobile_remobi = "v_mobile_remobi";

    public String mobile;
    public String type;
}
