/*
 * Retrofit interface posting an ExceptionCoditionPostRequest to the exceptionDelivery path and
 * expecting a BaseDataResponse.
 */
package com.syrimex.flow.rest.Exception;

import com.syrimex.flow.rest.BaseDataResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ExceptionConditionDataRequest {

    @POST("exceptionDelivery")
    Call<BaseDataResponse> post(@Body ExceptionCoditionPostRequest body);
}
