/*
 * Adviser summary shown with appraisals, read by Gson. It covers identity, status, fee and type
 * codes, counts of appraisals, adopted answers and good and bad ratings, and an image list. Plain
 * fields use their own names as JSON keys; the rest are mapped from snake_case keys.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户-专家评价信息
 * com.garrino.module.common.model
 */
public class AdviserAppraiseInfo implements Serializable {
    public static final long serialVersionUID = 1L;
    @Expose
    public Integer id;
    @Expose
    public String name;
    @Expose
    public String signature;
    @Expose
    public String street;
    @Expose
    public String area;
    @Expose
    public String idcard;
    @Expose
    public Integer status;
    @Expose
    public Integer type;
    /**
     * Here the adviser type comes from the key "adviser_type", while Adviser reads the same idea
     * from "group".
     */
    @Expose
    @SerializedName("adviser_type")
    public Integer adviserType;
    @Expose
    @SerializedName("fee_time")
    public String feeTime;
    @Expose
    @SerializedName("fee_type")
    public Integer feeType;
    @Expose
    @SerializedName("create_time")
    public String createTime;
    @Expose
    @SerializedName("create_user")
    public Integer createUser;

    @Expose
    @SerializedName("appraise_num")
    public Integer appraiseNum;

    @Expose
    @SerializedName("adopt_num")
    public Integer adoptNum;

    @Expose
    @SerializedName("good_num")
    public Integer goodNum;

    @Expose
    @SerializedName("bad_num")
    public Integer badNum;

    @Expose
    public String avatar;

    /**
     * Starts empty, so a response without images still gives a list that is safe to loop over.
     */
    @Expose
    public List<Image> images = new ArrayList<>();


}
