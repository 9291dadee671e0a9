/*
 * Mock source for material pick lists: the name argument is used as the JSON text, parsed into a
 * PickListResponse and returned as a Call.
 */
package com.syrimex.flow.rest.local;

import android.content.Context;

import com.syrimex.flow.rest.pick.PickListResponse;

import retrofit2.Call;

public class MaterialPickListGetLocal extends BaseMockRequest<PickListResponse, BaseCall> {

    public MaterialPickListGetLocal(Context context, String name) {
        super(context, name, PickListResponse.class, BaseCall.class);
    }

    @Override
    public Call<PickListResponse> getFromLocalJson() {
        return getResponse();
    }


}
