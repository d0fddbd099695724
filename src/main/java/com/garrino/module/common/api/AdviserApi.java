/*
 * Declares the adviser's own account endpoints for Retrofit: registration, profile and summary
 * reads and edits, service create, update and delete, and the payment setting. It also declares
 * public lookups by id of an adviser, its summary or one of its services. Each method returns void
 * and hands its result to the Callback passed last, so calls run asynchronously through the
 * implementation Retrofit builds for this interface.
 */
package com.garrino.module.common.api;

import com.garrino.module.common.model.Adviser;
import com.garrino.module.common.model.AdviserRegisterRequest;
import com.garrino.module.common.model.AdviserService;
import com.garrino.module.common.model.AdviserSummary;
import com.garrino.module.common.model.SingleRequest;
import com.garrino.module.common.model.User;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface AdviserApi {

    @POST("/adviser/register")
    void registerAdviser(@Body AdviserRegisterRequest adviserRegisterRequest, Callback<Object> callback);

    @GET("/adviser/summary")
    void getSelfSummary(Callback<AdviserSummary> callback);

    @GET("/adviser/summary/editable")
    void getEditableSummary(Callback<AdviserSummary> callback);

    /**
     * Takes an untyped map as the body, so the fields sent are exactly the entries the caller puts
     * in, and no model class limits them.
     */
    @PUT("/adviser/summary")
    void updateAdviserSummary(@Body HashMap<String, Object> hashMap, Callback<Object> callback);

    @GET("/adviser")
    void getSelfAdviser(Callback<User> callback);

    @PUT("/adviser")
    void updateAdviser(@Body Adviser adviser, Callback<Object> callback);

    @POST("/adviser/service")
    void addAdviserService(@Body AdviserService adviserService, Callback<AdviserService> callback);

    @PUT("/adviser/service/{id}")
    void updateAdviserService(@Path("id") long id, @Body AdviserService adviserService, Callback<Object> callback);

    @DELETE("/adviser/service/{id}")
    void deleteAdviserService(@Path("id") long id, Callback<Object> callback);

    @GET("/public/adviser/service/{id}")
    void getAdviserService(@Path("id") long id, Callback<AdviserService> callback);

    @GET("/public/adviser/{id}")
    void getAdviser(@Path("id") long id, Callback<User> callback);

    /**
     * The id is a boxed Long here, unlike the primitive ids elsewhere in this interface, and
     * Retrofit rejects a null path value.
     */
    @GET("/public/adviser/{id}/summary")
    void getAdviserSummary(@Path("id") Long id, Callback<AdviserSummary> callback);

    @PUT("/adviser/pay")
    void setAdviserPayment(@Body SingleRequest singleRequest, Callback<User> callback);
}
