package com.syrimex.flow.model;

import com.google.gson.annotations.Expose;
import com.syrimex.flow.rest.BaseDataResponse;

/**
 * An asset (mag rack, container...). assetID is the number shown to the user, assetId the internal
 * id the server expects back. assetDetails returns a bare Asset, so it carries success and message.
 */
public class Asset extends BaseDataResponse {
    @Expose
    private String assetID;
    @Expose
    private String assetId;
    @Expose
    private String tagID;
    @Expose
    private String description;
    @Expose
    private String assetType;
    @Expose
    private String assetOwner;
    @Expose
    private String assetLoadStatus;

    public String getAssetID() {
        return assetID;
    }

    public String getAssetId() {
        return assetId;
    }

    public String getTagID() {
        return tagID;
    }

    public String getDescription() {
        return description;
    }

    public String getAssetType() {
        return assetType;
    }

    public String getAssetOwner() {
        return assetOwner;
    }

    public String getAssetLoadStatus() {
        return assetLoadStatus;
    }
}
