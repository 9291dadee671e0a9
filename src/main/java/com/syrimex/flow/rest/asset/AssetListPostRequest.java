/*
 * Request body for the assetList call in AssetListRequest. The constructor copies all nine
 * arguments into public fields. Each SerializedName fixes the JSON key that field is written
 * under, so renaming a Java field does not change what the server receives.
 */
package com.syrimex.flow.rest.asset;

import com.google.gson.annotations.SerializedName;
import com.syrimex.flow.rest.BaseBodyRequestData;

public class AssetListPostRequest extends BaseBodyRequestData {
    @SerializedName(value = "userName")
    public String userName;

    /**
     * low and high are sent exactly as given; nothing here checks that low is at most high or that
     * either is non-negative.
     */
    @SerializedName(value = "low")
    public int low;

    @SerializedName(value = "high")
    public int high;

    @SerializedName(value = "allList")
    public boolean allList;

    @SerializedName(value = "available")
    public boolean available;

    @SerializedName(value = "keyword")
    public String keyword;

    @SerializedName(value = "assetId")
    public String assetId;

    @SerializedName(value = "tagId")
    public String tagId;

    @SerializedName(value = "assetTypeId")
    public String assetTypeId;

    /**
     * Parameters come in the same order as the fields. The four String arguments after available
     * share one type, so swapping two of them still compiles. A null argument is stored without
     * any check.
     */
    public AssetListPostRequest(String userName,
                                int low,
                                int high,
                                boolean allList,
                                boolean available,
                                String keyword,
                                String assetId,
                                String tagId,
                                String assetTypeId) {
        this.userName = userName;
        this.low = low;
        this.high = high;
        this.allList = allList;
        this.available = available;
        this.keyword = keyword;
        this.assetId = assetId;
        this.tagId = tagId;
        this.assetTypeId = assetTypeId;
    }
}
