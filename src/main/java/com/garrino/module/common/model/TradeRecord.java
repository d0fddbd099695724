/*
 * Describes one transaction record and turns its numeric type and status codes into display text.
 * The static lookups map the TYPE_ constants 1 to 5 and the STATUS_ constants 1, 2 and 4 to
 * labels, and any other code yields an empty string.
 */
package com.garrino.module.common.model;

import java.io.Serializable;

/**
 * 交易记录
 * <p>1:收入 2:支出 3:转账 4:充值 5:提现
 * <p>1:处理中 2:交易完成 4:交易失败
 */
public class TradeRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Status codes skip 3, so a status of 3 gets no label from getStatusText.
     */
    public static final int STATUS_ING = 1;
    public static final int STATUS_COMPLETED = 2;
    public static final int STATUS_FAIL = 4;

    public static final int TYPE_INCOME = 1;
    public static final int TYPE_PAY = 2;
    public static final int TYPE_TRANSFER = 3;
    public static final int TYPE_RECHARGE = 4;
    public static final int TYPE_WITHDRAW = 5;

    public long id;
    public int status;
    public int type;
    public String memo;
    public String time;
    public float money;
    public Extend extend;

    /**
     * Example: getTypeText(4) returns 充值, while getTypeText(6) matches no case and returns the
     * empty string.
     */
    public static String getTypeText(int type) {
        String text = "";
        switch (type) {
            case TYPE_INCOME:
                text = "收入";
                break;
            case TYPE_PAY:
                text = "支出";
                break;
            case TYPE_TRANSFER:
                text = "转账";
                break;
            case TYPE_RECHARGE:
                text = "充值";
                break;
            case TYPE_WITHDRAW:
                text = "提现";
                break;
        }
        return text;
    }

    /**
     * Example: getStatusText(2) returns 交易完成, and getStatusText(3) returns the empty string.
     */
    public static String getStatusText(int status) {
        String text = "";
        switch (status) {
            case STATUS_ING:
                text = "处理中";
                break;
            case STATUS_COMPLETED:
                text = "交易完成";
                break;
            case STATUS_FAIL:
                text = "交易失败";
                break;
        }
        return text;
    }

    /**
     * Non-static inner class, so an Extend can only be built through an enclosing TradeRecord
     * instance.
     */
    public class Extend implements Serializable {
        private static final long serialVersionUID = 1L;

        public String title;
        public String header;
    }

}
