/*
 * Retrofit endpoints for assets: assetTypeList takes an AssetTypeListPostRequest body, and
 * assetList takes an AssetListPostRequest body.
 */
package com.syrimex.flow.rest.asset;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AssetListRequest {
    @POST("assetTypeList")
    Call<AssetTypeListResponse> getAssetTypeList(@Body AssetTypeListPostRequest data);

    @POST("assetList")
    Call<AssetListResponse> getList(@Body AssetListPostRequest data);
}
