/*
 * Retrofit interface that posts a BasePostRequest to the voidDelivery path and reads back a
 * BaseDataResponse.
 */
package com.syrimex.flow.rest.Exception;

import com.syrimex.flow.rest.BaseDataResponse;
import com.syrimex.flow.rest.BasePostRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ExceptionsVoidDeliveryRequest {

    @POST("voidDelivery")
    Call<BaseDataResponse> post(@Body BasePostRequest body);
}
