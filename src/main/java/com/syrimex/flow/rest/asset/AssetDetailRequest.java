/*
 * Retrofit POST to assetDetails that sends an AssetDetailPostRequest body and parses the reply as
 * one Asset.
 */
package com.syrimex.flow.rest.asset;

import com.syrimex.flow.model.Asset;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AssetDetailRequest {
    @POST("assetDetails")
    Call<Asset> post(@Body AssetDetailPostRequest data);
}
