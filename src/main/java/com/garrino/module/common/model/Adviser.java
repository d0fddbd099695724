/*
 * Expert profile model read from JSON by Gson, with a nested Domain list for the categories
 * served. Code tables and helpers turn status, level, sort order, adviser type and fee type into
 * Chinese display text, prices or WheelItem picker lists. LEVEL_MAP and ORDER_BY_MAP are filled in
 * static blocks when the class loads. getOrderByText reads ORDER_BY_MAP, while getLevelText uses
 * its own switch. isValidGarrino decides from fee type and fee expiry time whether the paid status
 * is still current.
 */
package com.garrino.module.common.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Adviser implements Serializable {

    /**
     * One category an adviser serves, with its level, status and service count.
     */
    public static class Domain implements Serializable {
        @Expose
        public Integer id;

        @Expose
        public Integer status;

        @Expose
        public Integer category;

        @Expose
        public Integer level;

        @Expose
        public String summary;

        @Expose
        @SerializedName("service_num")
        public Integer serviceNum;

        @SerializedName("category_name")
        public String categoryName;
    }

    /* 专家认证状态 */
    /**
     * 认证中
     */
    public final static int ADVISER_AUTH_STATUS_UNDERWAY = 1;
    /**
     * 已认证
     */
    public final static int ADVISER_AUTH_STATUS_NORMAL = 2;
    /**
     * 锁定
     */
    public final static int ADVISER_AUTH_STATUS_LOCK = 3;
    /**
     * 认证失败
     */
    public final static int ADVISER_AUTH_STATUS_FAIL = 4;
    /**
     * 未认证
     */
    public final static int ADVISER_AUTH_STATUS_NO = 6;
    /**
     * 删除
     */
    public final static int ADVISER_AUTH_STATUS_DELETE = -1;

    /**
     * 国内普通
     */
    public static final int FEE_TYPE_NORMAL = 1;
    /**
     * 国内授权
     */
    public static final int FEE_TYPE_AUTHORIZE = 2;
    /**
     * 国内未认证
     */
    public static final int FEE_TYPE_NO_AUTHORIZE = 3;

    /* 专家咨询等级 */
    /**
     * 未认证
     */
    public final static int LEVEL_1 = 0;
    /**
     * 初级迅答
     */
    public final static int LEVEL_2 = 1;
    /**
     * 中级迅答
     */
    public final static int LEVEL_3 = 2;
    /**
     * 高级迅答
     */
    public final static int LEVEL_4 = 3;
    /**
     * 专家迅答
     */
    public final static int LEVEL_5 = 4;

    /**
     * Declared before the static block that fills it, because static initializers run in source
     * order; a put before this line would hit a null map.
     */
    public final static HashMap<Integer, String> LEVEL_MAP = new HashMap<>();

    static {
        // Keys are the level codes 0 to 4, with text taken from the getLevelText switch.
        LEVEL_MAP.put(LEVEL_1, getLevelText(LEVEL_1));
        LEVEL_MAP.put(LEVEL_2, getLevelText(LEVEL_2));
        LEVEL_MAP.put(LEVEL_3, getLevelText(LEVEL_3));
        LEVEL_MAP.put(LEVEL_4, getLevelText(LEVEL_4));
        LEVEL_MAP.put(LEVEL_5, getLevelText(LEVEL_5));
    }

    /*专家列表排序*/
    /**
     * 财富
     */
    public final static int ORDER_BY_FINANCE = 1;
    /**
     * 活跃度
     */
    public final static int ORDER_BY_ACTIVITY = 2;
    /**
     * 好评度
     */
    public final static int ORDER_BY_GOOD_COMMENT = 3;
    /**
     * 开办时间
     */
    public final static int ORDER_BY_OPEN_TIME = 4;

    /**
     * Keys are the sort codes 1 to 4; getOrderByText treats any other key as unknown.
     */
    public final static HashMap<Integer, String> ORDER_BY_MAP = new HashMap<>();

    static {
        ORDER_BY_MAP.put(ORDER_BY_FINANCE, "财富");
        ORDER_BY_MAP.put(ORDER_BY_ACTIVITY, "活跃度");
        ORDER_BY_MAP.put(ORDER_BY_GOOD_COMMENT, "好评度");
        ORDER_BY_MAP.put(ORDER_BY_OPEN_TIME, "开业时间");
    }

    /**
     * 是否是专家机构
     */
    public final static int ADVISER_TYPE_STUDIO = 1;
    /**
     * 是否是专家公司
     */
    public final static int ADVISER_TYPE_COMPANY = 2;
    /**
     * 是否是专家集体
     */
    public final static int ADVISER_TYPE_GROUP = 3;

    /**
     * VIP
     */
    public static final int VIP_TRUE = 1;
    /**
     * 非VIP
     */
    public static final int VIP_FALSE = 0;

    /**
     * 已关注
     */
    public static final int IS_FAVORITE = 1;
    /**
     * 未关注
     */
    public static final int IS_NOT_FAVORITE = 0;

    /**
     * 专家ID
     */
    @Expose
    public Long id;

    /**
     * 等级
     */
    @Expose
    public Integer level;

    @Expose
    public String name;

    /**
     * 家庭住址
     */
    @Expose
    @SerializedName("street")
    public String street;

    /**
     * 所在地区
     */
    @Expose
    @SerializedName("area")
    public String area;

    @Expose
    @SerializedName("area_name")
    public String areaName;

    /**
     * 统一社会信用代码
     */
    @Expose
    public String orgcode;

    /**
     * 类型：1 工作室，2 公司，3 集团
     */
    @Expose
    @SerializedName("group")
    public Integer adviserType;

    @SerializedName("bad_num")
    public Integer badNum;

    @SerializedName("good_num")
    public Integer goodNum;

    @SerializedName("adopt_num")
    public Integer adoptNum;

    /**
     * 身份证号码
     */
    @Expose
    public String idcard;
    /**
     * 专家简介
     */
    @Expose
    public String summary;
    /**
     * 签名
     */
    @Expose
    public String signature;
    /**
     * 服务费用
     */
    @Expose
    @SerializedName("fee_type")
    public Integer feeType;
    /**
     * 认证状态
     */
    @Expose
    @SerializedName("status")
    public Integer authStatus;

    /**
     * 创建时间
     */
    @Expose
    @SerializedName("create_time")
    public String createTime;
    /**
     * 创建者
     */
    @Expose
    @SerializedName("create_user")
    public Integer createUser;
    /**
     * 服务费日期
     */
    @Expose
    @SerializedName("fee_time")
    public String feeTime;

    /**
     * 服务费开始时间
     */
    @Expose
    @SerializedName("fee_begin_time")
    public String feeBeginTime;

    /**
     * 服务费到期时间
     */
    @Expose
    @SerializedName("fee_valid_time")
    public String feeValidTime;

    /**
     * Starts as an empty list, so an adviser read without a domains key still has a usable list.
     */
    public List<Domain> domains = new ArrayList<>();

    @SerializedName("answer_num")
    public Integer answerNum;

    //评价数
    @SerializedName("appraise_num")
    public Integer appraiseNum;

    /**
     * The JSON key "candidate" fills isFavorite, which is compared with IS_FAVORITE (1) and
     * IS_NOT_FAVORITE (0).
     */
    @SerializedName("candidate")
    public Integer isFavorite;

    public boolean isValidGarrino() {
        // feeType must be non-null, since comparing it with an int unboxes it.
        // FEE_TYPE_NO_AUTHORIZE, or a missing or empty expiry, gives false at once.
        if (feeType == FEE_TYPE_NO_AUTHORIZE || feeValidTime == null || feeValidTime.isEmpty())
            return false;

        // Expects the form "yyyy-MM-dd HH:mm:ss". For example, "2030-01-01 00:00:00" parses to a
        // date after now and gives true.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date dt = sdf.parse(feeValidTime);
            // The test is strictly after, so an expiry equal to the current millisecond counts as
            // expired.
            if (dt.after(new Date(System.currentTimeMillis())))
                return true;
            else
                return false;
        } catch (ParseException e) {
            // A parse failure is printed and falls through to false.
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Any code not listed, such as 5, gives an empty string.
     */
    public static String getAdviserAuthStatusText(int status) {
        String txt = "";
        switch (status) {
            case ADVISER_AUTH_STATUS_DELETE:
                txt = "已删除";
                break;
            case ADVISER_AUTH_STATUS_FAIL:
                txt = "认证失败";
                break;
            case ADVISER_AUTH_STATUS_LOCK:
                txt = "锁定";
                break;
            case ADVISER_AUTH_STATUS_NO:
                txt = "未认证";
                break;
            //已认证
            case ADVISER_AUTH_STATUS_NORMAL:
                txt = "已认证";
                break;
            //认证中
            case ADVISER_AUTH_STATUS_UNDERWAY:
                txt = "认证中";
                break;
            default:
                break;
        }

        return txt;
    }

    /**
     * 根据等级显示等级文字
     *
     * @param idx 等级index
     * @return 等级文字
     */
    public static String getLevelText(int idx) {
        // Codes outside 0 to 4 give "未知".
        String txt;
        switch (idx) {
            case LEVEL_1:
                txt = "未认证";
                break;
            case LEVEL_2:
                txt = "初级迅答";
                break;
            case LEVEL_3:
                txt = "中级迅答";
                break;
            case LEVEL_4:
                txt = "高级迅答";
                break;
            case LEVEL_5:
                txt = "专家迅答";
                break;
            default:
                txt = "未知";
                break;
        }
        return txt;
    }

    /**
     * 等级列表
     *
     * @return 等级列表
     */
    public static List<WheelItem> getLevelList() {
        // Highest level first, from LEVEL_5 (4) down to LEVEL_1 (0).
        List<WheelItem> list = new ArrayList<>();
        list.add(new WheelItem(LEVEL_5, getLevelText(LEVEL_5)));
        list.add(new WheelItem(LEVEL_4, getLevelText(LEVEL_4)));
        list.add(new WheelItem(LEVEL_3, getLevelText(LEVEL_3)));
        list.add(new WheelItem(LEVEL_2, getLevelText(LEVEL_2)));
        list.add(new WheelItem(LEVEL_1, getLevelText(LEVEL_1)));
        return list;
    }

    /**
     * 排序依据
     *
     * @return 排序依据列表
     */
    public static List<WheelItem> getOrderByList() {
        // Listed in code order 1 to 4, with labels from ORDER_BY_MAP.
        List<WheelItem> list = new ArrayList<>();

        list.add(new WheelItem(ORDER_BY_FINANCE, getOrderByText(ORDER_BY_FINANCE)));
        list.add(new WheelItem(ORDER_BY_ACTIVITY, getOrderByText(ORDER_BY_ACTIVITY)));
        list.add(new WheelItem(ORDER_BY_GOOD_COMMENT, getOrderByText(ORDER_BY_GOOD_COMMENT)));
        list.add(new WheelItem(ORDER_BY_OPEN_TIME, getOrderByText(ORDER_BY_OPEN_TIME)));

        return list;
    }

    /**
     * 排序依据
     *
     * @param idx 排序依据下标
     * @return 排序依据文本
     */
    public static String getOrderByText(Integer idx) {

        // A null index becomes -1, which is not a key in the map, so it gives "未知". An unknown
        // code such as 7 ends the same way.
        idx = (null == idx ? -1 : idx);
        String txt = Adviser.ORDER_BY_MAP.get(idx);

        txt = (TextUtils.isEmpty(txt) ? "未知" : txt);

        return txt;
    }

    /**
     * 类型文本
     *
     * @param type 类型值
     * @return 类型文本
     */
    public static String getAdviserTypeText(int type) {
        // Any code other than 1, 2 or 3 gives an empty string.
        switch (type) {
            case ADVISER_TYPE_COMPANY:
                return "公司";
            case ADVISER_TYPE_GROUP:
                return "集团";
            case ADVISER_TYPE_STUDIO:
                return "工作室";
            default:
                return "";
        }
    }

    /**
     * Normal gives 10 and authorized gives 11. Not-authorized and any unknown code give 0.
     */
    public static int getFeeTypePrice(int type) {
        switch (type) {
            case Adviser.FEE_TYPE_NORMAL:
                return 10;
            case Adviser.FEE_TYPE_AUTHORIZE:
                return 11;
            case Adviser.FEE_TYPE_NO_AUTHORIZE:
            default:
                return 0;
        }
    }

    /**
     * VIP列表
     *
     * @return vip列表
     */
    public static List<WheelItem> getVipSate() {
        // The VIP entry (1) comes before the non-VIP entry (0).
        List<WheelItem> list = new ArrayList<>();
        list.add(new WheelItem(VIP_TRUE, "VIP"));
        list.add(new WheelItem(VIP_FALSE, "非VIP"));
        return list;
    }
}
