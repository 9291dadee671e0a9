/*
 * Mock source for route lists: the name argument is used as the JSON text, parsed into a
 * RouteListResponse and returned as a Call.
 */
package com.syrimex.flow.rest.local;

import android.content.Context;

import com.syrimex.flow.rest.route.RouteListResponse;

import retrofit2.Call;

public class RouteListGetLocal extends BaseMockRequest<RouteListResponse, BaseCall> {

    public RouteListGetLocal(Context context, String name) {
        super(context, name, RouteListResponse.class, BaseCall.class);
    }

    @Override
    public Call<RouteListResponse> getFromLocalJson() {
        return getResponse();
    }

}
