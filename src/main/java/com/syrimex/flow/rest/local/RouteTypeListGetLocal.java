/*
 * Mock source for route type lists: the name argument is used as the JSON text, parsed into a
 * RouteTypeListResponse and returned as a Call.
 */
package com.syrimex.flow.rest.local;

import android.content.Context;

import com.syrimex.flow.rest.route.RouteTypeListResponse;

import retrofit2.Call;

public class RouteTypeListGetLocal extends BaseMockRequest<RouteTypeListResponse, BaseCall> {

    public RouteTypeListGetLocal(Context context, String name) {
        super(context, name, RouteTypeListResponse.class, BaseCall.class);
    }

    @Override
    public Call<RouteTypeListResponse> getFromLocalJson() {
        return getResponse();
    }

}
