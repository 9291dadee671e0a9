/*
 * Mock source for scan-to-pick lists: the name argument is used as the JSON text, parsed into a
 * ScanToPickListResponse and returned as a Call.
 */
package com.syrimex.flow.rest.local;

import android.content.Context;

import com.syrimex.flow.rest.scan.ScanToPickListResponse;

import retrofit2.Call;

public class ScanToPickListGetLocal extends BaseMockRequest<ScanToPickListResponse, BaseCall> {

    public ScanToPickListGetLocal(Context context, String name) {
        super(context, name, ScanToPickListResponse.class, BaseCall.class);
    }

    @Override
    public Call<ScanToPickListResponse> getFromLocalJson() {
        return getResponse();
    }

}
