package com.syrimex.flow.rest.authentication;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Paths resolve against the Retrofit base URL. A non-2xx reply still completes the Call, with a
 * null body and an error body instead.
 */
public interface AuthenticationRequest {
    /**
     * Authenticates the user.
     *
     * @param authenticate authentication request data
     * @return AuthenticationResponse represent authentication for a specific user
     */

    @POST("validateUser")
    Call<AuthenticationResponse> authenticate(@Body AuthenticationRequestData authenticate);
}
