/*
 * Names the query parameters for filtering transaction records; the date keys are the short
 * strings stime and etime.
 */
package com.garrino.module.common.model;

import java.io.Serializable;

/**
 * 交易记录 - 选项
 */
public class TradeRecordRequest implements Serializable {

    public final static String TYPE = "type"; // 类型
    public final static String STATUS = "status"; // 状态
    public final static String START_DATE = "stime"; // 开始日期
    public final static String END_DATE = "etime"; // 结束日期
}
