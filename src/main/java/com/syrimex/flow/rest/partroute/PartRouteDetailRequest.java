/*
 * Retrofit service posting a PartRouteDetailPostRequest to partRoute and parsing the reply
 * straight into a PartRouteDetail.
 */
package com.syrimex.flow.rest.partroute;

import com.syrimex.flow.model.PartRouteDetail;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PartRouteDetailRequest {
    @POST("partRoute")
    Call<PartRouteDetail> post(@Body PartRouteDetailPostRequest rackRequest);
}
