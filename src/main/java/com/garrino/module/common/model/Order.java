/*
 * Order model that Gson fills from server JSON, with snake_case keys mapped through
 * SerializedName. The integer constants define the codes held in status, payType and appraise. The
 * two static helpers turn a status code or a pay-type code into display text; neither reads an
 * instance, so they can label any code on its own.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Order implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int STATUS_DELETED = -1;
    public static final int STATUS_WAITING_PAY = 1; // 等待付款
    public static final int STATUS_PAID = 2; // 已付款
    public static final int STATUS_COMPLETED = 5; // 订单完成
    public static final int STATUS_REFUNDING = 6; // 退款中
    public static final int STATUS_REFUNDED = 7; // 退款完成
    public static final int STATUS_CANCEL = 9; // 订单取消
    public static final int STATUS_CUSTOMIZING = 11;
    public static final int STATUS_CUSTOMIZE_OVERING = 12;
    public static final int BAD_APPRAISE = -1;
    public static final int GOOD_APPRAISE = 1;

    public static final int PAY_TYPE_PLATFORM = 1; // 平台
    public static final int PAY_TYPE_ALIPAY = 2; // 支付宝
    public static final int PAY_TYPE_WEIXIN = 3; // 微信支付
    public static final int PAY_TYPE_BANK = 4; // 银联

    /**
     * Optional extra block of an order; its boxed fields stay null when the server leaves them
     * out.
     */
    public class Extend implements Serializable {
        private static final long serialVersionUID = 1L;
        @SerializedName("start_time")
        public String startTime;
        @SerializedName("end_time")
        public String endTime;
        public Integer segment; // 定制包段
        public Float deposit; // 定制保证金
    }

    public long id;
    @SerializedName("adviser_user")
    public User adviserUser;
    public User user;
    public String module;
    @SerializedName("module_id")
    public long moduleId;
    @SerializedName("price_type")
    public int priceType;
    public int quantity;
    public int category;
    @SerializedName("category_name")
    public String categoryName;
    public String title;
    public String describe;
    public float price;
    public float amount;
    public int status;
    /**
     * Boxed so that an order whose JSON has no appraise key keeps null rather than 0.
     */
    public Integer appraise;
    public String time;
    @SerializedName("pay_type")
    public int payType;
    public Extend extend;

    /**
     * Switches on literal codes that match the STATUS_ constants; STATUS_COMPLETED (5) is shown as
     * 交易成功 rather than the wording in its constant's comment. Any code without a case, such as 3,
     * falls to default and returns the empty string, so callers never get null.
     */
    public static String getStatusText(int status) {
        String statusText = "";
        switch (status) {
            case -1:
                statusText = "已删除";
                break;

            case 1:
                statusText = "等待付款";
                break;

            case 2:
                statusText = "已付款";
                break;

            case 5:
                statusText = "交易成功";
                break;

            case 6:
                statusText = "退款中";
                break;

            case 7:
                statusText = "退款完成";
                break;

            case 9:
                statusText = "交易取消";
                break;

            case 11:
                statusText = "定制中";
                break;

            case 12:
                statusText = "定制结束中";
                break;

            default:
                break;
        }

		return statusText;
	}

	/**
	 * Same kind of lookup for payment channels, keyed on the PAY_TYPE_ constants; for example 2
	 * gives 支付宝, and any other value, including 0, returns the empty string.
	 */
	public static String getPayTypeText(int payType) {
		String payTypeText = "";
		switch (payType) {
		case PAY_TYPE_PLATFORM:
			payTypeText = "平台";
			break;

		case PAY_TYPE_ALIPAY:
			payTypeText = "支付宝";
			break;

		case PAY_TYPE_WEIXIN:
			payTypeText = "微信";
			break;

		case PAY_TYPE_BANK:
			payTypeText = "银联";
			break;

        default:
            break;
        }

        return payTypeText;
    }
}
