/*
 * Retrofit interface for the cancelException path. Two methods post to it: one sends a
 * CancelExceptionBodyRequest, the other is deprecated and sends a BasePostRequest.
 */
package com.syrimex.flow.rest.Exception;

import com.syrimex.flow.rest.BaseDataResponse;
import com.syrimex.flow.rest.BasePostRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ExceptionCancelDataRequest {
    @POST("cancelException")
    Call<BaseDataResponse> cancelExceptions(@Body CancelExceptionBodyRequest body);

    @Deprecated
    @POST("cancelException")
    Call<BaseDataResponse> post(@Body BasePostRequest body);

}
