/*
 * Serves an AuthenticationResponse parsed from the JSON string given at construction, wrapped by
 * BaseMockRequest in a mock Retrofit Call, so callers use it like a real login call without a
 * server.
 */
package com.syrimex.flow.rest.local;

import android.content.Context;

import com.syrimex.flow.rest.authentication.AuthenticationResponse;

import retrofit2.Call;

public class AuthenticationLocal extends BaseMockRequest<AuthenticationResponse, BaseCall> {

    public AuthenticationLocal(Context context, String stringJson) {
        super(context, stringJson, AuthenticationResponse.class, BaseCall.class);
    }

    @Override
    public Call<AuthenticationResponse> getFromLocalJson() {
        return getResponse();
    }

}
