/*
 * Reads the user's messages, either overall or by a type number placed in the path, and updates IM
 * notice settings with a string map body.
 */
package com.garrino.module.common.api;

import com.garrino.module.common.model.ListResponse;
import com.garrino.module.common.model.Message;
import com.garrino.module.common.model.MessageDetail;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.QueryMap;

public interface MessageApi {

    @PUT("/user/im/notice")
    void updateImNotice(@Body HashMap<String, String> hashMap, Callback<Object> callback);

    /**
     * type is an int filling {type}, so it is always sent, while any other filters go in queryMap.
     */
    @GET("/user/message/{type}/list")
    void getMessageDetails(@Path("type") int type, @QueryMap HashMap<String, Object> queryMap, Callback<ListResponse<MessageDetail>> callback);

    @GET("/user/message/list")
    void getMessages(@QueryMap HashMap<String, Object> personalParams, Callback<ListResponse<Message>> callback);
}
