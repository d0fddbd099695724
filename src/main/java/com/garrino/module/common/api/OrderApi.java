/*
 * Drives a user's orders: listing with a query map, reading one by id, paying, confirming the pay
 * result, cancelling, appraising and finishing a customized order. Paying and confirming both
 * return an OrderPay, and the other writes return an untyped Object.
 */
package com.garrino.module.common.api;

import com.garrino.module.common.model.ListResponse;
import com.garrino.module.common.model.Order;
import com.garrino.module.common.model.OrderAppraiseRequest;
import com.garrino.module.common.model.OrderPay;
import com.garrino.module.common.model.OrderPayRequest;
import com.garrino.module.common.model.PayResultRequest;
import com.garrino.module.common.model.SingleRequest;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.QueryMap;

public interface OrderApi {

    @GET("/user/order/list")
    void getOrders(@QueryMap HashMap<String, Object> hashMap, Callback<ListResponse<Order>> callback);

    @GET("/user/order/{id}")
    void getOrder(@Path("id") long id, Callback<Order> callback);

    /**
     * The order id fills the path and the payment choice travels in the body, and the pay result
     * endpoint sits under the same order id.
     */
    @POST("/user/order/{id}/pay")
    void payOrder(@Path("id") long id, @Body OrderPayRequest orderPayRequest, Callback<OrderPay> callback);

    @POST("/user/order/{id}/pay/result")
    void confirmPayResult(@Path("id") long id, @Body PayResultRequest payResultRequest, Callback<OrderPay> callback);

    /**
     * Cancel is a PUT carrying a SingleRequest body, and finishCustomizeOrder sends the same body
     * type with POST.
     */
    @PUT("/user/order/{id}/cancel")
    void cancelOrder(@Path("id") long id, @Body SingleRequest singleRequest, Callback<Object> callback);

    @POST("/user/order/{id}/appraise")
    void appraiseOrder(@Path("id") long id, @Body OrderAppraiseRequest orderAppraiseRequest, Callback<Object> callback);

    @POST("/user/order/{id}/customize/finish")
    void finishCustomizeOrder(@Path("id") long id, @Body SingleRequest singleRequest, Callback<Object> callback);
}
