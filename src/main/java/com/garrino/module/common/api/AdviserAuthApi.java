/*
 * Submits adviser verification material: personal or company identity requests, and a profession
 * certificate tied to a domain id in the path. Responses are not mapped to a model type, so
 * callers act on success or failure through the callback.
 */
package com.garrino.module.common.api;

import com.garrino.module.common.model.GarrinoAuthCompanyRequest;
import com.garrino.module.common.model.GarrinoAuthPersonRequest;
import com.garrino.module.common.model.GarrinoProfessionAuthRequest;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface AdviserAuthApi {

    @POST("/adviser/auth/person")
    void submitPersonAuth(@Body GarrinoAuthPersonRequest personAuthRequest, Callback<Object> callback);

    @POST("/adviser/auth/company")
    void submitCompanyAuth(@Body GarrinoAuthCompanyRequest companyAuthRequest, Callback<Object> callback);

    @POST("/adviser/domain/{id}/certificate")
    void submitProfessionCertificate(@Path("id") long id, @Body GarrinoProfessionAuthRequest professionAuthRequest, Callback<Object> callback);
}
