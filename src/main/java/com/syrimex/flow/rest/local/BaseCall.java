/*
 * Single-method Retrofit interface that BehaviorDelegate uses to hand back canned results.
 */
package com.syrimex.flow.rest.local;

import retrofit2.Call;
import retrofit2.http.GET;

public interface BaseCall<Y> {

    @GET("local")
    Call<Y> getResult();

}
