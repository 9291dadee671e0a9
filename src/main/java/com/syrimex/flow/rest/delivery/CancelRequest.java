/*
 * Retrofit service that posts a BasePostRequest body to the cancelElements endpoint and hands back
 * a Call yielding a BaseDataResponse.
 */
package com.syrimex.flow.rest.delivery;

import com.syrimex.flow.rest.BaseDataResponse;
import com.syrimex.flow.rest.BasePostRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CancelRequest {

    @POST("cancelElements")
    Call<BaseDataResponse> postCancelElements(@Body BasePostRequest baseBodyRequest);
}
