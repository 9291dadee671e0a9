/*
 * Retrofit interface posting an ExceptionsListBody to the exceptions path and reading an
 * ExceptionsListResponse.
 */
package com.syrimex.flow.rest.Exception;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ExceptionsListRequest {

    @POST("exceptions")
    Call<ExceptionsListResponse> getList(@Body ExceptionsListBody body);
}
