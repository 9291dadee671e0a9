/*
 * Retrofit contract with two posts: pickElements sends a BasePostRequest and returns a
 * BaseDataResponse, and scanMagRack sends a BarCodePostRequest and returns a ScanMagRackResponse.
 */
package com.syrimex.flow.rest.pick;

import com.syrimex.flow.rest.BaseDataResponse;
import com.syrimex.flow.rest.BasePostRequest;
import com.syrimex.flow.rest.magrack.BarCodePostRequest;
import com.syrimex.flow.rest.magrack.ScanMagRackResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface PickDataRequest {
    @POST ("pickElements")
    Call<BaseDataResponse> post (@Body BasePostRequest body);

    @POST ("scanMagRack")
    Call<ScanMagRackResponse> postMagRack (@Body BarCodePostRequest body);
}
