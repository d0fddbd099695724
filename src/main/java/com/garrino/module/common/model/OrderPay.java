/*
 * Reply model for starting a payment: the server sends the order id, totals and status, plus wxpay
 * and alipay blocks that hold channel-specific parameters. The helpers turn the order status or a
 * WeChat error code into text for the user.
 */
package com.garrino.module.common.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OrderPay implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final String PAY_COMPLETED = "支付成功";
    private static final String PAY_WAITING_COMPLETED = "支付完成，待确认，请稍后查看订单状态";

    public static final String STATUS_PREPARE = "PREPARE"; // 支付订单已生成，但支付结果回调还没有返回
    public static final String STATUS_SUCCESS = "SUCCESS"; // 在线支付成功

    /**
     * Parameters for the WeChat payment call, mapped from the server's lowercase keys; package is
     * a Java keyword, hence the field name packageValue.
     */
    public class WXPay implements Serializable {
        private static final long serialVersionUID = 1L;

        public String sign;

        @SerializedName("noncestr")
        public String nonceString;

        @SerializedName("appid")
        public String appId;

        @SerializedName("partnerid")
        public String partnerId;

        @SerializedName("prepayid")
        public String prepayId;

        @SerializedName("package")
        public String packageValue;

        public String timestamp;
    }

    public class AliPay implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("request_pay")
        public String requestPay;
    }

    @SerializedName("order_id")
    public long orderId;
    public String status;
    @SerializedName("order_status")
    public int orderStatus;
    @SerializedName("total_fee")
    public float totalFee;
    @SerializedName("pay_module")
    public String payModule;
    @SerializedName("pay_type")
    public Integer payType;

    public String subject;
    public String body;

    public WXPay wxpay;
    public AliPay alipay;

    /**
     * Treats only Order.STATUS_COMPLETED (5) as done; any other code, including STATUS_PAID (2),
     * returns the wait-and-check message, so a paid but not yet completed order still gets the
     * waiting text.
     */
    public String getOrderStatusText() {
        String text = PAY_WAITING_COMPLETED;
        if (orderStatus == Order.STATUS_COMPLETED) {
            text = PAY_COMPLETED;
        }

        return text;
    }

    public String getPlatformPayCompletedText() {
        return PAY_COMPLETED;
    }

    /**
     * Maps an error code from a WeChat pay result to a failure message; -2 gives the
     * user-cancelled text, and any code outside -1 to -5, including 0, gets the unknown-reason
     * text.
     */
    public static String getWXErrorString(int errCode) {
        String text = "";
        switch (errCode) {
            case -1:
                text = "支付失败，失败原因：一般错误";
                break;

            case -2:
                text = "支付失败，失败原因：用户取消支付";
                break;

            case -3:
                text = "支付失败，失败原因：发送失败";
                break;

            case -4:
                text = "支付失败，失败原因：认证失败";
                break;

            case -5:
                text = "支付失败，失败原因：微信版本不支持";
                break;

            default:
                text = "支付失败，失败原因：未知原因";
                break;
        }

        return text;
    }
}
