/*
 * Request body for mag rack lookups that adds a rackId, sent under the key rackId, to the user
 * name kept by BasePostRequest.
 */
package com.syrimex.flow.rest.magrack;

import com.google.gson.annotations.SerializedName;
import com.syrimex.flow.rest.BasePostRequest;

/**
 * Permite obtener informacion del mag rack
 *
 */
public class PickMagRackPostRequest extends BasePostRequest {

    @SerializedName("rackId")
    public String rackId;

    public PickMagRackPostRequest(String userName, String rackId) {
        super(userName);
        this.rackId = rackId;
    }

    /**
     * getCode and setCode read and write rackId under another name; there is no separate code
     * field.
     */
    public String getCode() {
        return rackId;
    }

    public void setCode(String code) {
        this.rackId = code;
    }
}
