/*
 * Serves the asking side of questions: public lists, single questions, answers and an unread
 * summary, plus adding, appending, closing and deleting questions and liking or adopting answers.
 * Reads sit under public paths, while writes and the user's own list do not.
 */
package com.garrino.module.common.api;

import com.garrino.module.common.model.Answer;
import com.garrino.module.common.model.ListResponse;
import com.garrino.module.common.model.Question;
import com.garrino.module.common.model.QuestionAddRequest;
import com.garrino.module.common.model.QuestionUnread;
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

public interface QuestionApi {

    @GET("/public/question/list")
    void getPublicQuestions(@QueryMap HashMap<String, Object> hashMap, Callback<ListResponse<Question>> callback);

    @GET("/public/question/{id}")
    void getQuestion(@Path("id") long id, Callback<Question> callback);

    @GET("/public/question/unread")
    void getUnreadQuestions(Callback<QuestionUnread> callback);

    @POST("/question")
    void addQuestion(@Body QuestionAddRequest questionAddRequest, Callback<Object> callback);

    @GET("/question/user/list")
    void getUserQuestions(@QueryMap HashMap<String, Object> hashMap, Callback<ListResponse<Question>> callback);

    /**
     * The question id fills the path, and the map supplies any other query filters for its
     * answers.
     */
    @GET("/public/question/{id}/answer/list")
    void getQuestionAnswers(@Path("id") long id, @QueryMap HashMap<String, Object> hashMap, Callback<ListResponse<Answer>> callback);

    /**
     * likeAnswer and adoptAnswer take an answer id, not a question id, and each sends a
     * SingleRequest body with the PUT.
     */
    @PUT("/question/answer/{id}/like")
    void likeAnswer(@Path("id") long id, @Body SingleRequest singleRequest, Callback<Object> callback);

    @PUT("/question/answer/{id}/adopt")
    void adoptAnswer(@Path("id") long id, @Body SingleRequest singleRequest, Callback<Object> callback);

    @PUT("/question/{id}/close")
    void closeQuestion(@Path("id") long id, @Body SingleRequest singleRequest, Callback<Object> callback);

    /**
     * Appending is a POST under the question id, while close and delete address the question path
     * with PUT and DELETE.
     */
    @POST("/question/{id}/append")
    void appendQuestion(@Path("id") long id, @Body SingleRequest singleRequest, Callback<Object> callback);

    @DELETE("/question/{id}")
    void deleteQuestion(@Path("id") long id, Callback<Object> callback);
}
