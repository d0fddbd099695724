/*
 * One user's appraisal of an adviser, read by Gson. None of its fields has @SerializedName, so
 * JSON keys must match the field names exactly, such as orderId. appraise takes APPRAISE_TYPE_GOOD
 * (1) or APPRAISE_TYPE_BAD (-1), and 0 is labelled all.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 专家评价
 * com.garrino.module.common.model
 */
public class AdviserAppraise implements Serializable {
    public static final long serialVersionUID = 1L;


    /**
     * 好评
     */
    public final static int APPRAISE_TYPE_GOOD = 1;
    /**
     * 差评
     */
    public final static int APPRAISE_TYPE_BAD = -1;
    /**
     * 全部
     */
    public final static int APPRAISE_TYPE_ALL = 0;

    @Expose
    public Integer id;
    @Expose
    public Integer orderId;
    @Expose
    public Integer adviserId;
    @Expose
    public Integer createUser;
    @Expose
    public String content;
    @Expose
    public Integer appraise;
    @Expose
    public String createTime;
    @Expose
    public Integer status;
    /**
     * The appraising user's shared profile, nested as a User object.
     */
    @Expose
    public User userShareInfo;

}
