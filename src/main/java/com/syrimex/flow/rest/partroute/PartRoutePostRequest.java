/*
 * Request body that adds a partRouteId to the BasePostRequest user name, sent by
 * PartRouteRequest.post to the manualRequest endpoint.
 */
package com.syrimex.flow.rest.partroute;

import com.google.gson.annotations.SerializedName;
import com.syrimex.flow.rest.BasePostRequest;

public class PartRoutePostRequest extends BasePostRequest {

    @SerializedName("partRouteId")
    public String partRouteId;

    public PartRoutePostRequest(String userName, String partRouteId) {
        super(userName);
        this.partRouteId = partRouteId;
    }

    public String getPartRouteId() {
        return partRouteId;
    }

    public void setPartRouteId(String partRouteId) {
        this.partRouteId = partRouteId;
    }
}
