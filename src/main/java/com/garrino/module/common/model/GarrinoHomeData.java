/*
 * Bundles unread counts with two lists that Gson fills from the JSON keys question_new and
 * question_category.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GarrinoHomeData implements Serializable {

    private static final long serialVersionUID = 1L;

    public Unread unread;
    /**
     * Both lists start empty, so a response missing these keys leaves an empty list rather than
     * null.
     */
    @SerializedName("question_new")
    public List<QuestionReply> questionReply = new ArrayList<>(); // 问答墙(通用)
    @SerializedName("question_category")
    public List<HotProfession> categoryHot = new ArrayList<>(); // 分类热门列表

}
