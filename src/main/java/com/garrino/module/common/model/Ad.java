/*
 * Ad model, a subclass of Journal, read from JSON by Gson. It holds display-type codes, placement
 * category codes and help-center category codes, plus the ad's time window, target action and a
 * free-form data map. The constants are plain ints with no checks, so the caller decides which set
 * applies.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 广告
 */
public class Ad extends Journal implements Serializable {
    private static final long serialVersionUID = 1L;

    public final static int TYPE_WORD = 1;//纯文字
    public final static int TYPE_LINK = 2;//链接
    public final static int TYPE_USER = 3;//用户资料

    /**
     * 首页顶部-主广告满句
     */
    public final static int INFO_AD_CATEGORY_MAIN = 1;
    /**
     * 首页顶部-小司公告广告语
     */
    public final static int INFO_AD_CATEGORY_XIAOSI = 2;
    /**
     * 首页顶部-寻答街广告滚动语
     */
    public final static int INFO_AD_CATEGORY_GARRINO = 3;
    /**
     * 寻答并搜索页顶部广告语
     */
    public final static int INFO_AD_POSITION_SEARCH = 4;
    /**
     * 服务日志广告
     */
    public final static int INFO_AD_CATEGORY_JOURNAL = 5;
    /**
     * Feed流-问答广告（免费问答）
     */
    public final static int INFO_AD_CATEGORY_FREE_QUESTION = 6;
    /**
     * Feed流-咨询广告（有偿问答）
     */
    public final static int INFO_AD_CATEGORY_CHARGE_QUESTION = 7;
    /**
     * Feed流-专家广告（关注专家）
     */
    public final static int INFO_AD_CATEGORY_FAVORITE_ADVISER = 8;
    /**
     * Feed流-企业广告（工作室）
     */
    public final static int INFO_AD_CATEGORY_PERSONAL_ADVISER = 9;
    /**
     * 客服 12 为官方
     */
    public final static int INFO_AD_CATEGORY_CUSTOMER = 12;

    /**
     * //帮助类型 1 帮助中心菜单 2 帮助中心应用功能讲解列表 3 帮助中心应用功能教程列表
     */
    public final static int INFO_HELP_CATEGORY_1 = 1;
    /**
     * The help categories reuse the values 1 to 3, which the INFO_AD_CATEGORY_ constants also use,
     * so a bare number can't tell them apart.
     */
    public final static int INFO_HELP_CATEGORY_2 = 2;
    public final static int INFO_HELP_CATEGORY_3 = 3;

    /**
     * Start and end times stay raw strings; nothing here parses or compares them.
     */
    @SerializedName("start_time")
    public String startTime;

    @SerializedName("end_time")
    public String endTime;

    /**
     * The JSON key "activity" is read into the field action.
     */
    @SerializedName("activity")
    public String action;

    /**
     * Holds an arbitrary JSON object. Gson reads untyped numbers in it as Double and nested
     * objects as maps.
     */
    public HashMap<String, Object> data;


}
