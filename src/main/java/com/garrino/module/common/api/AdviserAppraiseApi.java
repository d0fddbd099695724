/*
 * Reads adviser appraisals: a public list for one adviser, filtered by the entries of the caller's
 * map, and an appraisal info record fetched under the non-public adviser path.
 */
package com.garrino.module.common.api;

import com.garrino.module.common.model.AdviserAppraise;
import com.garrino.module.common.model.AdviserAppraiseInfo;
import com.garrino.module.common.model.ListResponse;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.QueryMap;

public interface AdviserAppraiseApi {

    @GET("/public/adviser/{id}/appraise/list")
    void getAppraiseList(@Path("id") long id, @QueryMap HashMap<String, Object> hashMap, Callback<ListResponse<AdviserAppraise>> callback);

    @GET("/adviser/{id}/appraise")
    void getAppraiseInfo(@Path("id") long id, Callback<AdviserAppraiseInfo> callback);
}
