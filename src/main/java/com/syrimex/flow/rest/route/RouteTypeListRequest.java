package com.syrimex.flow.rest.route;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Retrofit service for route selection. It POSTs JSON bodies to "routeList" for the route types
 * and to "routeSelection" for the routes of one type.
 */
public interface RouteTypeListRequest {

    @POST("routeList")
    Call<RouteTypeListResponse> getRouteTypeList(@Body RouteTypeListPostRequest postRequest);

    @POST("routeSelection")
    Call<RouteListResponse> getRouteFromRouteType(@Body RouteListRequestData requestData);
}
