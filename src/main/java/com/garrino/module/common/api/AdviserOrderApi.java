/*
 * Retrofit endpoints for an adviser's orders: list them with query filters, fetch one by id, and
 * mark its customizing step finished.
 */
package com.garrino.module.common.api;

import com.garrino.module.common.model.ListResponse;
import com.garrino.module.common.model.Order;
import com.garrino.module.common.model.SingleRequest;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.QueryMap;

public interface AdviserOrderApi {

    @GET("/adviser/order/list")
    public void getOrderList(@QueryMap HashMap<String, Object> params, Callback<ListResponse<Order>> callback);

    /**
     * The order id fills the {id} path segment, so getOrder and finishCustomizing address the same
     * order resource.
     */
    @GET("/adviser/order/{id}")
    public void getOrder(@Path("id") long orderId, Callback<Order> callback);

    @POST("/adviser/order/{id}/customize/finish")
    public void finishCustomizing(@Path("id") long orderId, @Body SingleRequest body, Callback<Object> callback);

}
