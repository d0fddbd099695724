/*
 * Carries a report: which module and item it concerns, the reported user, free text and a type
 * code.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserReportRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    public String module;
    @SerializedName("module_id")
    public Long moduleId;
    @SerializedName("user_id")
    public Long userId;
    public String content;
    public Integer type;

}
