/*
 * List reply for assetTypeList carrying AssetType items from BaseListResponse plus a sizeAssetType
 * count.
 */
package com.syrimex.flow.rest.asset;

import com.google.gson.annotations.Expose;
import com.syrimex.flow.model.AssetType;
import com.syrimex.flow.rest.BaseListResponse;

public class AssetTypeListResponse extends BaseListResponse<AssetType> {
    /**
     * A primitive int, so it reads 0 if the reply omits the key.
     */
    @Expose
    private int sizeAssetType;

    public int getSizeAssetType() {
        return sizeAssetType;
    }

    public void setSizeAssetType(int value) {
        this.sizeAssetType = value;
    }
}
