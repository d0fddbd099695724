/*
 * Fetches the public adviser list with the caller's query map, and entries come back as User, the
 * same type that the adviser lists in HomeApi and FavoriteAdviserApi use.
 */
package com.garrino.module.common.api;

import com.garrino.module.common.model.ListResponse;
import com.garrino.module.common.model.User;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.QueryMap;

public interface PublicAdviserListApi {

    @GET("/public/adviser/list")
    void getPublicAdvisers(@QueryMap HashMap<String, Object> hashMap, Callback<ListResponse<User>> callback);
}
