/*
 * Retrofit contract that posts a PickPartBody to nextRequestMobile and returns a single Delivery.
 */
package com.syrimex.flow.rest.pick;

import com.syrimex.flow.model.Delivery;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PickPartRequest {
	@POST ("nextRequestMobile")
	Call<Delivery> getDelivery (@Body PickPartBody body);
}
