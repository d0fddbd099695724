/*
 * Models a journal item read from JSON with its category, mark, review state, author, share link
 * and counters. The CATEGORY_, MARK_ and STATE_ constants name codes for the category, mark and
 * status fields, and getStateText turns a state code into display text.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Journal implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int CATEGORY_SX = 100;
    public static final int CATEGORY_SXJ = 200;
    public static final int CATEGORY_XSZZ = 300;

    /**
     * Codes for the mark field, 0 through 7.
     */
    public static final int MARK_COMMON = 0;
    public static final int MARK_SNJD_HOME = 1;
    public static final int MARK_SX_HOME = 2;
    public static final int MAKR_XSZZ_HOME = 3;
    public static final int MARK_SNJD = 4;
    public static final int MARK_SX = 5;
    public static final int MARK_SXJ = 6;
    public static final int MARK_XSZZ = 7;

    public static final int STATE_AUTH_ING = 1;  //  审核中
    public static final int STATE_PUBLISH = 2;  // 已发布（公开）
    public static final int STATE_AUTH_PASSED = 3;  //  审核通过(私语)
    public static final int STATE_AUTH_FAILED = 4;  //  审核失败
    public static final int STATE_TIMING_PUBLISH = 5;  // 定时发布
    public static final int STATE_WEEKLY_JOURNAL = 6;  // 私语周刊

    /**
     * Maps codes 1 to 6 to their labels and every other value, including 0, to an empty string;
     * for example, 5 yields the timed-publish label.
     */
    public static String getStateText(int state) {
        String stateText = "";
        switch (state) {
            case STATE_AUTH_ING:
                stateText = "审核中";
                break;
            case STATE_AUTH_PASSED:
                stateText = "审核通过";
                break;
            case STATE_PUBLISH:
                stateText = "公开发布";
                break;
            case STATE_AUTH_FAILED:
                stateText = "审核失败";
                break;
            case STATE_TIMING_PUBLISH:
                stateText = "定时发布";
                break;
            case STATE_WEEKLY_JOURNAL:
                stateText = "私语周刊";
                break;
            default:
                stateText = "";
                break;
        }
        return stateText;
    }

    public long id;
    public int year;
    public String time;
    public int mark;
    public int category;
    @SerializedName(value = "category_name")
    public String categoryName;
    public String title;
    public String summary;
    public String link;
    public Image image;
    public String source;
    /**
     * no and total are plain ints, so they read as 0 when absent.
     */
    public int no;
    public int total;
    public int type;
    public int status;
    public User user;
    /**
     * Read from the JSON key isViewed, since no SerializedName renames it.
     */
    public boolean isViewed;
    @SerializedName(value = "share_link")
    public String shareLink;
    /**
     * approve_num is read into approveNumber and view_num into viewNumber, so the field names
     * differ from the keys.
     */
    @SerializedName(value = "approve_num")
    public int approveNumber;
    @SerializedName(value = "discuss_num")
    public int discussNum;
    @SerializedName(value = "view_num")
    public int viewNumber;
}
