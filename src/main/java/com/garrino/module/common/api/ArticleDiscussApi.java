/*
 * Handles discussion on an article: a public list, plus adding, deleting or praising a discussion
 * entry, all addressed under the article's id.
 */
package com.garrino.module.common.api;

import com.garrino.module.common.model.Discuss;
import com.garrino.module.common.model.ListResponse;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.QueryMap;

public interface ArticleDiscussApi {

    @GET("/public/info/article/{id}/discuss/list")
    void getDiscussList(@Path("id") long id, @QueryMap HashMap<String, Object> hashMap, Callback<ListResponse<Discuss>> callback);

    /**
     * Two path ids: the article id fills {id} and discussId fills {did}, so swapping them
     * addresses a different entry.
     */
    @DELETE("/info/article/{id}/discuss/{did}")
    void deleteDiscuss(@Path("id") long id, @Path("did") long discussId, Callback<Object> callback);

    @POST("/info/article/{id}/discuss")
    void addDiscuss(@Path("id") long id, @Body HashMap<String, String> hashMap, Callback<Object> callback);

    /**
     * The body is sent as given, so its content is up to the caller.
     */
    @POST("/info/article/{id}/discuss/{did}/praise")
    void praiseDiscuss(@Path("id") long id, @Path("did") long discussId, @Body Object body, Callback<Object> callback);
}
