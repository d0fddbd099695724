/*
 * Reads and edits articles: public lists (all, weekly, issue, marked and per adviser), categories
 * and issue covers, plus praising an article and an adviser adding, listing or deleting their own.
 * Every list arrives as a ListResponse of Journal, except categories.
 */
package com.garrino.module.common.api;

import com.garrino.module.common.model.ArticleAddRequest;
import com.garrino.module.common.model.Journal;
import com.garrino.module.common.model.JournalCategoryTag;
import com.garrino.module.common.model.ListResponse;
import com.garrino.module.common.model.SingleRequest;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.QueryMap;

public interface JournalApi {

    /**
     * Takes Map rather than HashMap, so any Map implementation works here, unlike getWeekArticles
     * and getIssueCovers, which require a HashMap.
     */
    @GET("/public/info/article/list")
    void getJournalList(@QueryMap Map<String, Object> hashMap, Callback<ListResponse<Journal>> callback);

    @GET("/public/info/article/week")
    void getWeekArticles(@QueryMap HashMap<String, Object> hashMap, Callback<ListResponse<Journal>> callback);

    @GET("/public/info/article/category")
    void getArticleCategories(Callback<ListResponse<JournalCategoryTag>> callback);

    @GET("/public/info/article/mark")
    void getMarkArticles(Callback<ListResponse<Journal>> callback);

    @GET("/public/info/article/issue")
    void getWeeklyJournalList(@QueryMap Map<String, Object> hashMap, Callback<ListResponse<Journal>> callback);

    /**
     * Praise sends a SingleRequest body with the article id in the path.
     */
    @POST("/info/article/{id}/praise")
    void praiseArticle(@Path("id") long id, @Body SingleRequest singleRequest, Callback<Object> callback);

    /**
     * Deleting and adding use the adviser path, not the public article path that the reads use.
     */
    @DELETE("/adviser/info/article/{id}")
    void deleteJournal(@Path("id") long id, Callback<Object> callback);

    @POST("/adviser/info/article")
    void addAdviserArticle(@Body ArticleAddRequest articleAddRequest, Callback<Object> callback);

    /**
     * The adviser id fills the path, and the remaining filters come from the map.
     */
    @GET("/public/adviser/{id}/info/article/list")
    void getUserArticleList(@Path("id") long id, @QueryMap Map<String, Object> hashMap, Callback<ListResponse<Journal>> callback);

    /**
     * This is the same kind of list, but without an id in the path, unlike getUserArticleList.
     */
    @GET("/adviser/info/article/list")
    void getMyArticleList(@QueryMap Map<String, Object> hashMap, Callback<ListResponse<Journal>> callback);

    @GET("/public/info/article/issue/cover")
    void getIssueCovers(@QueryMap HashMap<String, Object> hashMap, Callback<ListResponse<Journal>> callback);
}
