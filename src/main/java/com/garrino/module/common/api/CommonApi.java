/*
 * Groups shared endpoints: attachment uploads, public config, the area dictionary, SMS
 * verification requests and feedback.
 */
package com.garrino.module.common.api;

import com.garrino.module.common.model.Attach;
import com.garrino.module.common.model.Config;
import com.garrino.module.common.model.FeedbackRequest;
import com.garrino.module.common.model.ListResponse;
import com.garrino.module.common.model.SmsRequest;
import com.garrino.module.common.model.WheelItem;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.PartMap;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;

public interface CommonApi {
    /**
     * Multipart upload: each entry of the map becomes its own part, and the file goes in a part
     * named file.
     */
    @POST("/common/attach")
    @Multipart
    void uploadAttach(@PartMap HashMap<String, String> hashMap, @Part("file") TypedFile file, Callback<Attach> callback);

    /**
     * Not marked multipart, so the caller must build the whole multipart body in the
     * MultipartTypedOutput, with every part and its boundary; it is sent as is.
     */
    @POST("/common/attach/batch")
    void uploadAttachBatch(@Body MultipartTypedOutput multipartTypedOutput, Callback<ListResponse<Attach>> callback);

    @GET("/public/config")
    void getConfig(Callback<Config> callback);

    @GET("/public/dict/area")
    void getAreaList(Callback<ListResponse<WheelItem>> callback);

    @POST("/public/verify/sms")
    void sendSmsVerify(@Body SmsRequest smsRequest, Callback<Object> callback);

    @POST("/public/feedback")
    void submitFeedback(@Body FeedbackRequest feedbackRequest, Callback<Object> callback);
}
