/*
 * Retrofit service for single-delivery calls: nextDeliveryMobile posts a DeliveryPartBody and
 * parses a Delivery directly, while the other two post a BasePostRequest and return a
 * BaseDataResponse.
 */
package com.syrimex.flow.rest.delivery;

import com.syrimex.flow.model.Delivery;
import com.syrimex.flow.rest.BaseDataResponse;
import com.syrimex.flow.rest.BasePostRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface DeliveryPartRequest {

    @POST("nextDeliveryMobile")
    Call<Delivery> getNextDelivery(@Body DeliveryPartBody body);

    /**
     * Same endpoint, body and result type as CancelRequest.postCancelElements.
     */
    @POST("cancelElements")
    Call<BaseDataResponse> postCancelElements(@Body BasePostRequest baseBodyRequest);

    @POST("completeDelivery")
    Call<BaseDataResponse> postCompleteDelivery(@Body BasePostRequest baseBodyRequest);
}
