/*
 * Request body that identifies the user, serialized by Gson as "userName", for the scan-to-pick
 * list.
 */
package com.syrimex.flow.rest.scan;

import com.google.gson.annotations.SerializedName;
import com.syrimex.flow.rest.BaseBodyRequestData;

public class ScanToPickListPostRequest extends BaseBodyRequestData {

    @SerializedName("userName")
    public String userName;

    public ScanToPickListPostRequest(String userName) {
        this.userName = userName;
    }
}
