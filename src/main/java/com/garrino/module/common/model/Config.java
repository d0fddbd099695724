/*
 * Holds configuration read from JSON: app name, note, version, URL, file domain and raw downloads,
 * plus typed download images and adviser registration fees.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Config implements Serializable {

    public String name;
    public String note;
    public String ver;
    public String url;

    @SerializedName(value = "file_domain")
    public String fileDomain;
    /**
     * Kept as an untyped Object; the typed Download field below reads the separate key download.
     */
    @SerializedName(value = "downloads")
    public Object downloads;

    public class Download implements Serializable {
        @SerializedName(value = "AppLogo")
        public Image appLogo;
        @SerializedName(value = "AppStartImage")
        public Image appStartImage;
        @SerializedName(value = "AppShareIcon")
        public Image appShareIcon;
    }

    public Download download;

    public class AdviserReg implements Serializable {
        public String AdviserRegPersonCreditFee; // 个人信用认证充值费用
        public String AdviserRegPersonFee; // 个人注册费用
        public String AdviserRegCompanyFee; // 企业注册费用
        public String AdviserRegPersonUpgradeFee; // 个人升级企业费用
    }

    /**
     * Read from the JSON key config; the fee values are strings, so callers must parse them before
     * doing arithmetic.
     */
    @SerializedName(value = "config")
    public AdviserReg adviserReg;

}
