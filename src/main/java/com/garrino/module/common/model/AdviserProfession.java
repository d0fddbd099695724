/*
 * One category an adviser has applied to be certified in, with its level, status, review remark
 * and owner. getStatusText turns a status code into display text. Only an approved status shows
 * the level, using Adviser.getLevelText. The status values match Adviser's auth status codes: -1,
 * 1, 2, 3, 4 and 6.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 专家认证分类对象
 * com.garrino.module.common.model
 */
public class AdviserProfession implements Serializable {

    public static final long serialVersionUID = 1L;

    public final static int STATUS_NO_DELETE = -1;
    public final static int STATUS_AUTH_ING = 1;
    public final static int STATUS_AUTH_SUCCESS = 2;
    public final static int STATUS_NO_LOCK = 3;
    public final static int STATUS_AUTH_FAIL = 4;
    public final static int STATUS_NO_AUTH = 6;

    @Expose
    public Integer id;
    /**
     * category, level and status are primitive ints, so a missing key leaves 0. A level of 0 reads
     * as "未认证".
     */
    @Expose
    public int category;
    @Expose
    public int level;
    @Expose
    public int status;

    @Expose
    @SerializedName("category_name")
    public String categoryName;

    @Expose
    public String summary;
    @Expose
    public String remark;
    @Expose
    @SerializedName("adviser_id")
    public Long adviserId;
    @Expose
    @SerializedName("create_time")
    public String createTime;
    @Expose
    @SerializedName("create_user")
    public Integer createUser;

    /**
     * For example, status 2 with level 3 gives "高级迅答", and status 2 with level 9 gives "未知". Any
     * status outside the six codes, including a default 0, also gives "未知".
     */
    public static String getStatusText(int status, int level) {
        String text;
        switch (status) {
            case STATUS_NO_AUTH:
                text = "未认证";
                break;
            case STATUS_AUTH_ING:
                text = "审核中";
                break;
            case STATUS_AUTH_SUCCESS:
                text = Adviser.getLevelText(level);
                break;
            case STATUS_AUTH_FAIL:
                text = "审核失败";
                break;
            case STATUS_NO_LOCK:
                text = "锁定";
                break;
            case STATUS_NO_DELETE:
                text = "已删除";
                break;
            default:
                text = "未知";
                break;
        }
        return text;
    }
}
