package com.syrimex.flow.rest.route;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit service that POSTs a route assignment as a JSON body to "updateRoute" and receives the
 * updated route lists.
 */
public interface RouteSelectionRequest {

    @POST("updateRoute")
    Call<RouteListResponse> post(@Body RouteListRequestData routeListRequestData);
}
