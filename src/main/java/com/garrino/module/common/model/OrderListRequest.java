/*
 * Query parameter names for listing orders, filtered by module and status.
 */
package com.garrino.module.common.model;

public class OrderListRequest {
    public static final String MODULE = "module";
    /**
     * 订单状态, 1等待付款,2已付款,5客户确认，订单完成，6退款中，7退款完成
     */
    public static final String STATUS = "status";
}
