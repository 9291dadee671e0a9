/*
 * Pairs an asset type's id with its name; code reads the id through its getter, while toString
 * returns only the name.
 */
package com.syrimex.flow.model;

import com.google.gson.annotations.Expose;

public class AssetType {
    @Expose
    private String assetTypeId;
    @Expose
    private String name;

    /**
     * Neither value is checked, so a null name makes toString return null.
     */
    public AssetType(String assetTypeId, String name) {
        this.assetTypeId = assetTypeId;
        this.name = name;
    }

    public String getAssetTypeId() {
        return assetTypeId;
    }

    /**
     * The spinner shows this text.
     */
    @Override
    public String toString() {
        return name;
    }
}
