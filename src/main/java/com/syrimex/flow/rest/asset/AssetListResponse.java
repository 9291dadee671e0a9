/*
 * List reply for assetList that adds an assetIdPrefix string to the items carried by
 * BaseListResponse.
 */
package com.syrimex.flow.rest.asset;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.model.Asset;
import com.syrimex.flow.rest.BaseListResponse;

public class AssetListResponse extends BaseListResponse<Asset> {
    @Expose
    public String assetIdPrefix;

    public String getAssetIdPrefix() {
        return assetIdPrefix;
    }

    public void setAssetIdPrefix(String value) {
        assetIdPrefix = value;
    }

    /**
     * Overwrites whatever prefix the server sent with the value stored under PREF_ASSETID_PREFIX,
     * so call it after the reply is parsed.
     */
    public void fillPrefix(Context context) {
        setAssetIdPrefix(PreferencesHelper.getString(PreferencesHelper.PREF_ASSETID_PREFIX, context));
    }
}
