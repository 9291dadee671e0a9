package com.syrimex.flow.rest.magrack;

import com.google.gson.annotations.SerializedName;
import com.syrimex.flow.rest.BasePostRequest;

/**
 * A scanned code, sent under the key barCode with the user name.
 */
public class BarCodePostRequest extends BasePostRequest {

    @SerializedName("barCode")
    public String barCode;

    public BarCodePostRequest(String userName, String barCode) {
        super(userName);
        this.barCode = barCode;
    }
}
