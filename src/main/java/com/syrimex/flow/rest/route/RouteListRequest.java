/*
 * Retrofit service that POSTs to "routeList", sending the user name, paging bounds and allList
 * flag as URL query parameters rather than as a JSON body.
 */
package com.syrimex.flow.rest.route;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RouteListRequest {

    @POST("routeList")
    Call<RouteListResponse> getList(@Query("userName") String usernamen,
                                    @Query("low") int low,
                                    @Query("high") int high,
                                    @Query("allList") boolean allList);
}
