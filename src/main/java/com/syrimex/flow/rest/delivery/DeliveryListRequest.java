/*
 * Retrofit service with two POST calls that send the same DeliveryListBody and both parse a
 * DeliveryListResponse; only the endpoint path differs, deliveryList or deliveryExceptionList.
 */
package com.syrimex.flow.rest.delivery;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface DeliveryListRequest {

    @POST("deliveryList")
    Call<DeliveryListResponse> getDeliveryList(@Body DeliveryListBody body);

    @POST("deliveryExceptionList")
    Call<DeliveryListResponse> getDeliveryExceptionList(@Body DeliveryListBody body);

}
