package com.syrimex.flow.rest.scan;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit service that POSTs the user's body to "scanToPickList" and parses a
 * ScanToPickListResponse.
 */
public interface ScanToPickListRequest {

    @POST("scanToPickList")
    Call<ScanToPickListResponse> getList(@Body ScanToPickListPostRequest pickListPostRequest);
}
