/*
 * Retrofit contract that posts a PickListBody to pickList and returns a PickListResponse.
 */
package com.syrimex.flow.rest.pick;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PickListRequest {
    @POST ("pickList")
    Call<PickListResponse> getList (@Body PickListBody body);
}
