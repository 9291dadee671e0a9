/*
 * Retrofit interface that posts a BasePostRequest to the cancelDeliveryException path and parses
 * the reply as a BaseDataResponse.
 */
package com.syrimex.flow.rest.Exception;

import com.syrimex.flow.rest.BaseDataResponse;
import com.syrimex.flow.rest.BasePostRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ExceptionCancelDeliveryDataRequest {

    @POST("cancelDeliveryException")
    Call<BaseDataResponse> post(@Body BasePostRequest body);
}
