package com.syrimex.flow.rest;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the calls on one element (pick, cancel, complete...): the user and the element id as a
 * string. Subclasses add their own keys; "id" is taken by PickPartBody.
 */
public class BasePostRequest extends BaseBodyRequestData {
    @SerializedName("userName")
    public String userName;

    @SerializedName("elementId")
    public String elementId;

    public BasePostRequest(String userName) {
        this.userName = userName;
    }

    public BasePostRequest(String userName, String elementId) {
        this.userName = userName;
        this.elementId = elementId;
    }
}
