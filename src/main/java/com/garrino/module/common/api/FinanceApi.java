/*
 * Wraps the user's finance endpoints: a summary over a time range, bank cards, coin and score
 * queries, withdrawal, recharge, transfer and trade records. Recharge returns an OrderPay, the
 * same payment type that OrderApi and ServiceOrderApi return. Withdraw and transfer return an
 * untyped Object.
 */
package com.garrino.module.common.api;

import com.garrino.module.common.model.BankCard;
import com.garrino.module.common.model.BankCardRequest;
import com.garrino.module.common.model.ListResponse;
import com.garrino.module.common.model.OrderPay;
import com.garrino.module.common.model.RechargeRequest;
import com.garrino.module.common.model.TradeRecord;
import com.garrino.module.common.model.TransferRequest;
import com.garrino.module.common.model.UserCoin;
import com.garrino.module.common.model.UserFinance;
import com.garrino.module.common.model.UserScore;
import com.garrino.module.common.model.WithdrawRequest;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface FinanceApi {

    /**
     * stime and etime go as query parameters in the string form the caller gives, and a null value
     * is left off the query.
     */
    @GET("/user/finance")
    void getFinanceSummary(@Query("stime") String stime, @Query("etime") String etime, Callback<UserFinance> callback);

    @GET("/user/finance/bank/list")
    void getBankCards(Callback<ListResponse<BankCard>> callback);

    @DELETE("/user/finance/bank/{id}")
    void deleteBankCard(@Path("id") long id, Callback<Object> callback);

    @GET("/user/finance/coin/list")
    void getCoinList(@QueryMap HashMap<String, Object> hashMap, Callback<ListResponse<UserCoin>> callback);

    /**
     * Unlike getFinanceSummary, score filters come as a map rather than as named parameters.
     */
    @GET("/user/finance/score")
    void getScore(@QueryMap HashMap<String, Object> hashMap, Callback<UserScore> callback);

    @POST("/user/finance/cash")
    void withdraw(@Body WithdrawRequest withdrawRequest, Callback<Object> callback);

    @POST("/user/finance/recharge")
    void recharge(@Body RechargeRequest rechargeRequest, Callback<OrderPay> callback);

    @POST("/user/finance/transfer")
    void transfer(@Body TransferRequest transferRequest, Callback<Object> callback);

    @POST("/user/finance/bank")
    void addBankCard(@Body BankCardRequest bankCardRequest, Callback<Object> callback);

    /**
     * List and single-record reads share the record path: the list passes filters through the
     * query map, and getTradeRecord puts the id in the path.
     */
    @GET("/user/finance/record/list")
    void getTradeRecords(@QueryMap HashMap<String, Object> hashMap, Callback<ListResponse<TradeRecord>> callback);

    @GET("/user/finance/record/{id}")
    void getTradeRecord(@Path("id") long id, Callback<TradeRecord> callback);
}
