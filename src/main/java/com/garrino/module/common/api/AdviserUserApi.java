/*
 * Retrofit endpoints for the users linked to an adviser, for users with pending reservations, and
 * for submitting a number for one user.
 */
package com.garrino.module.common.api;

import com.garrino.module.common.model.ListResponse;
import com.garrino.module.common.model.UserAdviser;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.QueryMap;

public interface AdviserUserApi {

    @GET("/adviser/user/list")
    public void getUserList(@QueryMap HashMap<String, Object> params, Callback<ListResponse<UserAdviser>> callback);

    @GET("/adviser/user/reserve/list")
    //预约中用户
    public void getReservedUserList(@QueryMap HashMap<String, Object> params, Callback<ListResponse<UserAdviser>> callback);

    /**
     * userId fills {id}, the body is whatever object the converter serializes, and the reply
     * arrives untyped.
     */
    @POST("/adviser/user/{id}/number")
    public void submitUserNumber(@Path("id") long userId, @Body Object object, Callback<Object> callback);

}
