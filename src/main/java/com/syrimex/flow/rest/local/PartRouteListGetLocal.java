/*
 * Mock source for part route lists: the name argument is used as the JSON text, parsed into a
 * PartRouteListResponse and returned as a Call.
 */
package com.syrimex.flow.rest.local;

import android.content.Context;

import com.syrimex.flow.rest.partroute.PartRouteListResponse;

import retrofit2.Call;

public class PartRouteListGetLocal extends BaseMockRequest<PartRouteListResponse, BaseCall> {

    public PartRouteListGetLocal(Context context, String name) {
        super(context, name, PartRouteListResponse.class, BaseCall.class);
    }

    @Override
    public Call<PartRouteListResponse> getFromLocalJson() {
        return getResponse();
    }

}
