/*
 * Retrofit interface posting an ExceptionPartBody to nextException and parsing the reply as one
 * DeliveryException.
 */
package com.syrimex.flow.rest.Exception;

import com.syrimex.flow.model.DeliveryException;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ExceptionPartRequest {

    @POST("nextException")
    Call<DeliveryException> getExceptions(@Body ExceptionPartBody body);

}
