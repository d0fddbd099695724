/*
 * Declares Retrofit endpoints for an adviser's domains and the services under them. Each call is
 * asynchronous and hands its parsed result to the given Callback: a page of professions, a page of
 * services, or an untyped object.
 */
package com.garrino.module.common.api;

import com.garrino.module.common.model.AdviserProfession;
import com.garrino.module.common.model.AdviserProfessionService;
import com.garrino.module.common.model.ListResponse;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.QueryMap;

public interface AdviserDomainApi {

    /**
     * Every entry of params is sent as a query parameter, so the map's keys choose the filters and
     * paging that the server applies.
     */
    @GET("/adviser/domain/list")
    public void getDomainList(@QueryMap HashMap<String, Object> params, Callback<ListResponse<AdviserProfession>> callback);

    @GET("/adviser/domain/service/list")
    public void getServiceList(@QueryMap HashMap<String, Object> params, Callback<ListResponse<AdviserProfessionService>> callback);

    /**
     * 公开api
     * @param adviserId
     * @param params
     * @param callback
     */
    @GET("/public/adviser/{id}/domain/service/list")
    public void getPublicServiceList(@Path("id") Long adviserId, @QueryMap HashMap<String, Object> params, Callback<ListResponse<AdviserProfessionService>> callback);

    /**
     * Sends the profession as the request body, and the callback receives the reply untyped.
     */
    @POST("/adviser/domain")
    public void addDomain(@Body AdviserProfession body, Callback<Object> callback);

}
