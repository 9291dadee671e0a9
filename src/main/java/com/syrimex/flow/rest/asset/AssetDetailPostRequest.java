package com.syrimex.flow.rest.asset;

import com.google.gson.annotations.SerializedName;
import com.syrimex.flow.rest.BasePostRequest;

public class AssetDetailPostRequest extends BasePostRequest {

    /**
     * The asset number the user sees (Asset.getAssetID), sent under the key assetID.
     */
    @SerializedName("assetID")
    public String assetID;

    public AssetDetailPostRequest(String userName, String assetID) {
        super(userName);
        this.assetID = assetID;
    }
}
