/*
 * Search body for PartRouteListRequest.search. It carries the same user name, low, high and
 * allList fields as the list bodies, plus search fields: prefix, base and suffix parts, a tag id,
 * a part route number and a keyword.
 */
package com.syrimex.flow.rest.partroute;

import com.google.gson.annotations.SerializedName;
import com.syrimex.flow.rest.BaseBodyRequestData;

public class PartRouteListPostRequest extends BaseBodyRequestData {

    @SerializedName("userName")
    public String userName;

    @SerializedName("low")
    public int low;

    @SerializedName("high")
    public int high;

    @SerializedName("allList")
    public boolean allList;

    /**
     * Java field names differ from the JSON keys here: partRoutePrefix, partRouteBase and
     * partRouteSuffix go out as prefix, base and suffix.
     */
    @SerializedName("prefix")
    public String partRoutePrefix;

    @SerializedName("base")
    public String partRouteBase;

    @SerializedName("suffix")
    public String partRouteSuffix;

    @SerializedName("tagId")
    public String tagId;

    @SerializedName("partRouteNumber")
    public String partRouteNumber;

    @SerializedName("keyword")
    public String keyword;

    /**
     * Every field is stored as given; null strings stay null, and a default Gson leaves null
     * fields out of the JSON.
     */
    public PartRouteListPostRequest(String userName, int low, int high, boolean allList, String partRoutePrefix,
                                    String partRouteBase, String partRouteSuffix,
                                    String tagId, String partRouteNumber, String keyword) {
        this.userName = userName;
        this.low = low;
        this.high = high;
        this.allList = allList;
        this.partRoutePrefix = partRoutePrefix;
        this.partRouteBase = partRouteBase;
        this.partRouteSuffix = partRouteSuffix;
        this.tagId = tagId;
        this.partRouteNumber = partRouteNumber;
        this.keyword = keyword;
    }
}
