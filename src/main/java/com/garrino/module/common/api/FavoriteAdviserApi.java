/*
 * Manages a user's relation to advisers: the favorite list and unfavoriting, public star advisers,
 * reservations with their list and cancellation, and a per-adviser minutes setting. List calls
 * take caller-built query maps.
 */
package com.garrino.module.common.api;

import com.garrino.module.common.model.FavoriteAdviser;
import com.garrino.module.common.model.ListResponse;
import com.garrino.module.common.model.SingleRequest;
import com.garrino.module.common.model.User;
import com.garrino.module.common.model.UserAdviser;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.QueryMap;

public interface FavoriteAdviserApi {

    @GET("/user/adviser/list")
    void getUserAdvisers(@QueryMap HashMap<String, Object> hashMap, Callback<ListResponse<UserAdviser>> callback);

    @DELETE("/user/adviser/{id}")
    void unfavoriteAdviser(@Path("id") long id, Callback<Object> callback);

    @GET("/public/adviser/starlist")
    void getStarAdvisers(@QueryMap HashMap<String, Object> hashMap, Callback<ListResponse<User>> callback);

    /**
     * Reserving sends only a SingleRequest body with no id in the path, while cancelReserve
     * deletes by an id in the path.
     */
    @POST("/user/adviser/reserve")
    void reserveAdviser(@Body SingleRequest singleRequest, Callback<Object> callback);

    @GET("/user/adviser/reserve/list")
    void getReserveList(@QueryMap HashMap<String, Object> hashMap, Callback<ListResponse<FavoriteAdviser>> callback);

    @DELETE("/user/adviser/reserve/{id}")
    void cancelReserve(@Path("id") long id, Callback<Object> callback);

    /**
     * The adviser id fills the path, and the settings travel as the entries of the map body.
     */
    @POST("/user/adviser/{id}/minute")
    void setAdviserMinutes(@Path("id") long id, @Body HashMap<String, Object> hashMap, Callback<Object> callback);
}
