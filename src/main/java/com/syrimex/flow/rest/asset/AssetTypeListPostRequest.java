/*
 * Request body for the assetTypeList call, holding only the user name under the JSON key userName.
 */
package com.syrimex.flow.rest.asset;

import com.google.gson.annotations.SerializedName;
import com.syrimex.flow.rest.BaseBodyRequestData;

public class AssetTypeListPostRequest extends BaseBodyRequestData {
    @SerializedName(value = "userName")
    public String userName;

    public AssetTypeListPostRequest(String userName) {
        this.userName = userName;
    }
}
