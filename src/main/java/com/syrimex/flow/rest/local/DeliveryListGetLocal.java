/*
 * Mock source for delivery lists: the name argument is used as the JSON text, parsed into a
 * DeliveryListResponse and returned as a Retrofit Call.
 */
package com.syrimex.flow.rest.local;

import android.content.Context;

import com.syrimex.flow.rest.delivery.DeliveryListResponse;

import retrofit2.Call;

public class DeliveryListGetLocal extends BaseMockRequest<DeliveryListResponse, BaseCall> {

    public DeliveryListGetLocal(Context context, String name) {
        super(context, name, DeliveryListResponse.class, BaseCall.class);
    }

    @Override
    public Call<DeliveryListResponse> getFromLocalJson() {
        return getResponse();
    }

}
