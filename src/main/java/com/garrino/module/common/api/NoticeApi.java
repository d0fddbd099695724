/*
 * Fetches the public notice list, filtered by the caller's query map, with each entry parsed as an
 * Ad.
 */
package com.garrino.module.common.api;

import com.garrino.module.common.model.Ad;
import com.garrino.module.common.model.ListResponse;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.QueryMap;

public interface NoticeApi {

    @GET("/public/info/notice/list")
    void getNotices(@QueryMap HashMap<String, Object> hashMap, Callback<ListResponse<Ad>> callback);
}
