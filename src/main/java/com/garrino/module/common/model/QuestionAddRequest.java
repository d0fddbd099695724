/*
 * Request body for posting a question: content, category, area and attachments, plus optional
 * limits on who may answer and a price. The limit and price fields are boxed, so any left null are
 * dropped by Gson's default serialization instead of being sent as 0 or false.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuestionAddRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    public String area;
    public Integer category;
    public String title;
    public String content;
    public Integer type;
    public List<Attach> attachs = new ArrayList<Attach>();
    @SerializedName("is_reserve")
    public boolean isReserve; // 悬赏时设置问题不公开
    @SerializedName("limit_level")
    public Integer limitLevel; // 用户层级限制
    @SerializedName("limit_good_num")
    public Integer limitGoodNum; // 限制好评数
    @SerializedName("limit_bad_num")
    public Integer limitBadNum; // 限制差评数
    @SerializedName("limit_vip")
    public Boolean limitVip; // 限制VIP
    public Float price; // 悬赏金额
    @SerializedName("limit_area")
    public String limitArea; // 指定地区回答
}
