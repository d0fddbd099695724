/*
 * Buys an adviser service by id, sending billing details in the body and returning an OrderPay,
 * the payment type that OrderApi and FinanceApi also return.
 */
package com.garrino.module.common.api;

import com.garrino.module.common.model.OrderPay;
import com.garrino.module.common.model.ServiceBillRequest;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface ServiceOrderApi {

    @POST("/adviser/service/{id}/buy")
    void buyService(@Path("id") long id, @Body ServiceBillRequest serviceBillRequest, Callback<OrderPay> callback);
}
