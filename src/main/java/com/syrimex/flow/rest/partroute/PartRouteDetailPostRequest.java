/*
 * Request body that sends a part route number under the key partRouteNumber alongside the user
 * name held by BasePostRequest, used as the body of PartRouteDetailRequest.post.
 */
package com.syrimex.flow.rest.partroute;

import com.google.gson.annotations.SerializedName;
import com.syrimex.flow.rest.BasePostRequest;

public class PartRouteDetailPostRequest extends BasePostRequest {

    @SerializedName("partRouteNumber")
    public String partRouteNumber;

    public PartRouteDetailPostRequest(String userName, String partRouteNumber) {
        super(userName);
        this.partRouteNumber = partRouteNumber;
    }

    public String getPartRouteNumber() {
        return partRouteNumber;
    }

    public void setPartRouteNumber(String partRouteNumber) {
        this.partRouteNumber = partRouteNumber;
    }
}
