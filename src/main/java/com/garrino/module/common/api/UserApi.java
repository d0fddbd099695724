/*
 * Covers user accounts: registration, login and token refresh, profile reads and updates, mobile
 * and password changes, pay passwords and SMS code checks. Register, login and refreshToken return
 * a Login, and the profile calls return a User.
 */
package com.garrino.module.common.api;

import com.garrino.module.common.model.Login;
import com.garrino.module.common.model.LoginRequest;
import com.garrino.module.common.model.RefreshTokenRequest;
import com.garrino.module.common.model.RegisterRequest;
import com.garrino.module.common.model.SingleRequest;
import com.garrino.module.common.model.User;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface UserApi {

    @POST("/public/user/register")
    void register(@Body RegisterRequest registerRequest, Callback<Login> callback);

    @POST("/public/user/login")
    void login(@Body LoginRequest loginRequest, Callback<Login> callback);

    /**
     * type is boxed, so it may be null, and a null type leaves the parameter off the query.
     */
    @GET("/public/user/info/{id}")
    void getUserInfo(@Path("id") long id, @Query("type") Integer type, Callback<User> callback);

    @POST("/public/user/token/refresh")
    void refreshToken(@Body RefreshTokenRequest refreshTokenRequest, Callback<Login> callback);

    /**
     * The String body goes through the configured converter like any other body.
     */
    @POST("/user/logout")
    void logout(@Body String body, Callback<Object> callback);

    @GET("/user/info")
    void getCurrentUser(Callback<User> callback);

    @PUT("/user/update")
    void updateUser(@Body User user, Callback<User> callback);

    @POST("/user/mobile/verify")
    void verifyMobile(@Body HashMap<String, String> hashMap, Callback<Object> callback);

    @PUT("/user/mobile/update")
    void updateMobile(@Body HashMap<String, String> hashMap, Callback<Object> callback);

    /**
     * Reset reuses RegisterRequest as its body and sits under a public path, unlike
     * updatePassword, which takes a map.
     */
    @PUT("/public/user/password/reset")
    void resetPassword(@Body RegisterRequest registerRequest, Callback<Object> callback);

    @PUT("/user/password/update")
    void updatePassword(@Body HashMap<String, Object> hashMap, Callback<Object> callback);

    /**
     * Setting and updating the pay password share one path and are told apart only by POST versus
     * PUT, both with a SingleRequest body.
     */
    @POST("/user/password/pay")
    void setPayPassword(@Body SingleRequest singleRequest, Callback<Object> callback);

    @PUT("/user/password/pay")
    void updatePayPassword(@Body SingleRequest singleRequest, Callback<Object> callback);

    @POST("/user/password/check")
    void checkPassword(@Body HashMap<String, String> hashMap, Callback<Object> callback);

    @POST("/user/password/pay/check")
    void checkPayPassword(@Body SingleRequest singleRequest, Callback<Object> callback);

    @POST("/public/verify/sms/check")
    void checkSmsVerify(@Body HashMap<String, String> hashMap, Callback<Object> callback);

    /**
     * Uses the same path and query as getUserInfo, but the id is a String, so a value that does
     * not fit a long can still fill the path.
     */
    @GET("/public/user/info/{id}")
    void getUserInfoById(@Path("id") String id, @Query("type") Integer type, Callback<User> callback);
}
