/*
 * Question model that Gson fills from server JSON, together with the code tables used around it:
 * question types, status codes, sort orders and VIP limits. getStatusText labels a status code,
 * and the static list builders pair codes with those labels as WheelItem entries, each builder
 * offering a different subset of statuses. Every builder returns a new ArrayList on each call, so
 * a caller may change its copy without affecting the others.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Question implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Type codes for the type field; the values 1 and 2 match the string forms
	 * QuestionRequest.TYPE_FREE and TYPE_CHARGE.
	 */
	public static final Integer TYPE_FREE_QUESTION = 1;
	public static final Integer TYPE_CHARGE_QUESTION = 2;
	public static final Integer TYPE_CUSTOMIZE = 3;
	/**
	 * Status codes for the status field; no constant exists for 3 or 8, and getStatusText has a
	 * case for each of these eight.
	 */
	public static final int QUESTION_STATUS_DELETED = -1;
	public static final int QUESTION_STATUS_AUTH_ING = 1;
	public static final int QUESTION_STATUS_ING = 2;
	public static final int QUESTION_STATUS_NOT_ADOPT = 4;
	public static final int QUESTION_STATUS_ADOPT = 5;
	public static final int QUESTION_STATUS_CUSTOMIZING = 6;
	public static final int QUESTION_STATUS_CUSTOMIZE_SUCCESS = 7;
	public static final int QUESTION_STATUS_OVER = 9;

	/**
	 * Sort keys offered by getOrderByType.
	 */
	public static final Integer ORDER_BY_FINANCE = 1;
	public static final Integer ORDER_BY_PRICE = 2;
	public static final Integer ORDER_BY_CREATE_TIME = 3;
	public static final Integer ORDER_BY_CONSUME = 4;

	public static final Integer LIMIT_VIP = 1;
	public static final Integer LIMIT_NOT_VIP = 0;

    /**
     * One follow-up appended to a question, kept in children.
     */
    public class QuestionAppend implements Serializable {
        private static final long serialVersionUID = 1L;

        public String time;
        public String content;
    }

    public long id;
    public User user;
    public Integer type;
    @SerializedName("category_name")
    public String categoryName;
    public Integer category;
    public Integer status;
    @SerializedName("limit_area_name")
    public String areaName;
    @SerializedName("limit_area")
    public String area;
    public String title;
    public String content;
    public Integer unread;
    /**
     * These lists start empty, so when Gson builds the object through its no-argument constructor,
     * a reply without these keys leaves empty lists rather than null; an explicit JSON null still
     * replaces them.
     */
    public List<QuestionAppend> children = new ArrayList<QuestionAppend>();
    @SerializedName("answer_num")
    public Integer answerNum;
    /**
     * Boxed so that an absent key stays null; read it through hasAnswered, which treats null as
     * false.
     */
    @SerializedName("is_answered")
    public Boolean isAnswered;
    public float price; // 任务金额
    public List<Answer> answers = new ArrayList<Answer>();
    public List<Attach> attachs = new ArrayList<Attach>();
    @SerializedName("is_reserve")
    public boolean isReserve; // 悬赏不公开问题
    public String time;
    @SerializedName("remain_time")
    public float remainTime; // 剩余时间

    /**
     * Unboxes isAnswered without risking a NullPointerException: null maps to false, otherwise it
     * returns the stored value.
     */
    public boolean hasAnswered() {
        return isAnswered == null ? false : isAnswered;
    }

    /**
     * Labels a question status; any code without a case, such as 3, returns the empty string. The
     * list builders below call this method, so changing a label here changes every list entry for
     * that code.
     */
    public static final String getStatusText(int status) {
        String statusText = "";
        switch (status) {
            case QUESTION_STATUS_ING:
                statusText = "进行中";
                break;

            case QUESTION_STATUS_AUTH_ING:
                statusText = "审核中";
                break;

            case QUESTION_STATUS_NOT_ADOPT:
                statusText = "未采纳";
                break;

            case QUESTION_STATUS_ADOPT:
                statusText = "已采纳";
                break;

            case QUESTION_STATUS_OVER:
                statusText = "已关闭";
                break;

            case QUESTION_STATUS_DELETED:
                statusText = "已删除";
                break;

            case QUESTION_STATUS_CUSTOMIZING:
                statusText = "定制中";
                break;

            case QUESTION_STATUS_CUSTOMIZE_SUCCESS:
                statusText = "定制成功";
                break;

            default:
                break;
        }

        return statusText;
    }

    /**
     * Six statuses in this order: under review, in progress, closed, deleted, adopted, not
     * adopted; the two customizing statuses are left out.
     */
    public static List<WheelItem> getAllStatus() {
        List<WheelItem> list = new ArrayList<WheelItem>();
        list.add(new WheelItem(QUESTION_STATUS_AUTH_ING, getStatusText(QUESTION_STATUS_AUTH_ING)));
        list.add(new WheelItem(QUESTION_STATUS_ING, getStatusText(QUESTION_STATUS_ING)));
        list.add(new WheelItem(QUESTION_STATUS_OVER, getStatusText(QUESTION_STATUS_OVER)));
        list.add(new WheelItem(QUESTION_STATUS_DELETED, getStatusText(QUESTION_STATUS_DELETED)));
        list.add(new WheelItem(QUESTION_STATUS_ADOPT, getStatusText(QUESTION_STATUS_ADOPT)));
        list.add(new WheelItem(QUESTION_STATUS_NOT_ADOPT, getStatusText(QUESTION_STATUS_NOT_ADOPT)));

        return list;
    }

    /**
     * Offers only in progress and closed.
     */
    public static List<WheelItem> getFreeQuestionStatusList() {
        List<WheelItem> list = new ArrayList<WheelItem>();
        list.add(new WheelItem(QUESTION_STATUS_ING, getStatusText(QUESTION_STATUS_ING)));
        list.add(new WheelItem(QUESTION_STATUS_OVER, getStatusText(QUESTION_STATUS_OVER)));

        return list;
    }

    /**
     * Same as getGarrinoChargeStatusList, but without QUESTION_STATUS_NOT_ADOPT.
     */
    public static List<WheelItem> getXiaosiChargeStatusList() {
        // Same first three entries, in the same order, as getGarrinoChargeStatusList, so their
        // shared positions line up.
        List<WheelItem> list = new ArrayList<WheelItem>();
        list.add(new WheelItem(QUESTION_STATUS_ING, getStatusText(QUESTION_STATUS_ING)));
        list.add(new WheelItem(QUESTION_STATUS_OVER, getStatusText(QUESTION_STATUS_OVER)));
        list.add(new WheelItem(QUESTION_STATUS_ADOPT, getStatusText(QUESTION_STATUS_ADOPT)));

        return list;
    }

    /**
     * In progress, closed, adopted and not adopted, in that order.
     */
    public static List<WheelItem> getGarrinoChargeStatusList() {
        List<WheelItem> list = new ArrayList<WheelItem>();
        list.add(new WheelItem(QUESTION_STATUS_ING, getStatusText(QUESTION_STATUS_ING)));
        list.add(new WheelItem(QUESTION_STATUS_OVER, getStatusText(QUESTION_STATUS_OVER)));
        list.add(new WheelItem(QUESTION_STATUS_ADOPT, getStatusText(QUESTION_STATUS_ADOPT)));
        list.add(new WheelItem(QUESTION_STATUS_NOT_ADOPT, getStatusText(QUESTION_STATUS_NOT_ADOPT)));

        return list;
    }

    /**
     * Covers the custom-order flow: in progress, customizing, customize success, closed.
     */
    public static List<WheelItem> getCustomizeStatusList() {
        List<WheelItem> list = new ArrayList<WheelItem>();
        list.add(new WheelItem(QUESTION_STATUS_ING, getStatusText(QUESTION_STATUS_ING)));
        list.add(new WheelItem(QUESTION_STATUS_CUSTOMIZING, getStatusText(QUESTION_STATUS_CUSTOMIZING)));
        list.add(new WheelItem(QUESTION_STATUS_CUSTOMIZE_SUCCESS, getStatusText(QUESTION_STATUS_CUSTOMIZE_SUCCESS)));
        list.add(new WheelItem(QUESTION_STATUS_OVER, getStatusText(QUESTION_STATUS_OVER)));

        return list;
    }

    /**
     * Same four entries as getCustomizeStatusList in the same order, with not adopted appended as
     * a fifth entry.
     */
    public static List<WheelItem> getMyCustomizeStatusList() {
        List<WheelItem> list = new ArrayList<WheelItem>();
        list.add(new WheelItem(QUESTION_STATUS_ING, getStatusText(QUESTION_STATUS_ING)));
        list.add(new WheelItem(QUESTION_STATUS_CUSTOMIZING, getStatusText(QUESTION_STATUS_CUSTOMIZING)));
        list.add(new WheelItem(QUESTION_STATUS_CUSTOMIZE_SUCCESS, getStatusText(QUESTION_STATUS_CUSTOMIZE_SUCCESS)));
        list.add(new WheelItem(QUESTION_STATUS_OVER, getStatusText(QUESTION_STATUS_OVER)));
        list.add(new WheelItem(QUESTION_STATUS_NOT_ADOPT, getStatusText(QUESTION_STATUS_NOT_ADOPT)));

        return list;
    }

    /**
     * Labels only the free and charge types; TYPE_CUSTOMIZE gets no entry.
     */
    public static List<WheelItem> getQuestionType() {
        List<WheelItem> list = new ArrayList<WheelItem>();
        list.add(new WheelItem(TYPE_FREE_QUESTION, "免费问题"));
        list.add(new WheelItem(TYPE_CHARGE_QUESTION, "悬赏问题"));

        return list;
    }

    /**
     * Pairs each ORDER_BY_ code with its label, in code order from 1 to 4.
     */
    public static List<WheelItem> getOrderByType() {
        List<WheelItem> list = new ArrayList<WheelItem>();
        list.add(new WheelItem(ORDER_BY_FINANCE, "账户余额"));
        list.add(new WheelItem(ORDER_BY_PRICE, "任务金额"));
        list.add(new WheelItem(ORDER_BY_CREATE_TIME, "发布时间"));
        list.add(new WheelItem(ORDER_BY_CONSUME, "消费总额"));

        return list;
    }
}
