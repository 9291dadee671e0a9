package com.syrimex.flow.rest.magrack;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Request para obtener la entrega asociada a un mag rack
 *
 */
public interface PickMagRackRequest {
    /**
     * Sends the rackId body and returns a PickMagRackResponse.
     */
    @POST("deliveryWithMagRack")
    Call<PickMagRackResponse> post(@Body PickMagRackPostRequest request);
}
