/*
 * Retrofit interface posting a list body to exceptionList and parsing the reply as an
 * ExceptionConditionListResponse.
 */
package com.syrimex.flow.rest.Exception;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ExceptionConditionListRequest {

    @POST("exceptionList")
    Call<ExceptionConditionListResponse> getList(@Body ExceptionConditionListBody body);
}
