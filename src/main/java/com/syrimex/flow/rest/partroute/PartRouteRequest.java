/*
 * Retrofit service posting a PartRoutePostRequest to manualRequest and parsing the reply into a
 * PartRouteRequestModel.
 */
package com.syrimex.flow.rest.partroute;

import com.syrimex.flow.model.PartRouteRequestModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PartRouteRequest {
    @POST("manualRequest")
    Call<PartRouteRequestModel> post(@Body PartRoutePostRequest partRouteRequest);
}
