/*
 * Loads public home-page data: two home payloads of different model types from separate paths, and
 * an adviser list filtered by the caller's query map.
 */
package com.garrino.module.common.api;

import com.garrino.module.common.model.ListResponse;
import com.garrino.module.common.model.User;
import com.garrino.module.common.model.XiaosiHomeData;
import com.garrino.module.common.model.GarrinoHomeData;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.QueryMap;

public interface HomeApi {
    @GET("/public/home/xiaosi")
    void getHomeData(Callback<XiaosiHomeData> callback);

    @GET("/public/home/garrino")
    void getGarrinoHome(Callback<GarrinoHomeData> callback);

    @GET("/public/home/adviser/list")
    void getHomeAdvisers(@QueryMap HashMap<String, Object> hashMap, Callback<ListResponse<User>> callback);
}
