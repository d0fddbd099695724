/*
 * Covers the adviser side of questions: listing questions and the adviser's own answers with
 * caller-built query maps, answering or cancelling a question by id, and deleting an answer.
 */
package com.garrino.module.common.api;

import com.garrino.module.common.model.ListResponse;
import com.garrino.module.common.model.Question;
import com.garrino.module.common.model.SingleRequest;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.QueryMap;

public interface AdviserQuestionApi {

    @GET("/adviser/question/list")
    void getAdviserQuestions(@QueryMap HashMap<String, Object> hashMap, Callback<ListResponse<Question>> callback);

    @POST("/adviser/question/{id}/answer")
    void answerQuestion(@Path("id") long id, @Body SingleRequest singleRequest, Callback<Object> callback);

    @GET("/adviser/question/answer/list")
    void getAnswerList(@QueryMap HashMap<String, Object> hashMap, Callback<ListResponse<Question>> callback);

    @DELETE("/adviser/question/answer/{id}")
    void deleteAnswer(@Path("id") long id, Callback<Object> callback);

    /**
     * Cancellation is a PUT that still carries a SingleRequest body alongside the id in the path,
     * the same body type that answering uses.
     */
    @PUT("/adviser/question/{id}/cancel")
    void cancelQuestion(@Path("id") long id, @Body SingleRequest singleRequest, Callback<Object> callback);
}
