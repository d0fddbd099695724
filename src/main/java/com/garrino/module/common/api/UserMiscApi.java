/*
 * Holds miscellaneous user endpoints: categories read by a type number and added through a request
 * body, report and complaint submissions, and share info.
 */
package com.garrino.module.common.api;

import com.garrino.module.common.model.AddUserCategoryRequest;
import com.garrino.module.common.model.HotProfession;
import com.garrino.module.common.model.ListResponse;
import com.garrino.module.common.model.UserReportRequest;
import com.garrino.module.common.model.UserShare;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface UserMiscApi {

    /**
     * type is a primitive int, so it is always sent as a query parameter.
     */
    @GET("/user/category")
    void getUserCategories(@Query("type") int type, Callback<ListResponse<HotProfession>> callback);

    @POST("/user/category")
    void addUserCategory(@Body AddUserCategoryRequest addUserCategoryRequest, Callback<Object> callback);

    /**
     * Report and complaint send the same UserReportRequest body and differ only in path.
     */
    @POST("/user/attitude/report")
    void reportAttitude(@Body UserReportRequest userReportRequest, Callback<Object> callback);

    @POST("/user/attitude/complain")
    void complainAttitude(@Body UserReportRequest userReportRequest, Callback<Object> callback);

    @GET("/user/share")
    void getUserShare(Callback<UserShare> callback);
}
