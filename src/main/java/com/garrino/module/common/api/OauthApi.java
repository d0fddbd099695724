/*
 * Logs in or registers through a third-party account. Both calls are public and return a Login,
 * the same type that UserApi's login and register return.
 */
package com.garrino.module.common.api;

import com.garrino.module.common.model.Login;
import com.garrino.module.common.model.ThirdAuthRequest;
import com.garrino.module.common.model.ThirdRegisterRequest;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface OauthApi {

    @POST("/public/user/oauth/login")
    void oauthLogin(@Body ThirdAuthRequest thirdAuthRequest, Callback<Login> callback);

    @POST("/public/user/oauth/register")
    void oauthRegister(@Body ThirdRegisterRequest thirdRegisterRequest, Callback<Login> callback);
}
