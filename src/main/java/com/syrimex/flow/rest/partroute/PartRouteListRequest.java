/*
 * Retrofit service that posts a PartRouteListPostRequest to partRouteList and parses a
 * PartRouteListResponse.
 */
package com.syrimex.flow.rest.partroute;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PartRouteListRequest {
    @POST("partRouteList")
    Call<PartRouteListResponse> search(@Body PartRouteListPostRequest listRequest);
}
