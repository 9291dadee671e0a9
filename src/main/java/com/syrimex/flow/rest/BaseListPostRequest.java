/*
 * Body for paged list calls. It adds a user name, low and high range bounds and an allList flag to
 * the device id and session token set by the parent constructor.
 */
package com.syrimex.flow.rest;

import com.google.gson.annotations.SerializedName;

public class BaseListPostRequest extends BaseBodyRequestData {
    @SerializedName("userName")
    public String userName;

    @SerializedName("low")
    public int low;

    @SerializedName("high")
    public int high;

    @SerializedName("allList")
    public boolean allList;

    public BaseListPostRequest(String userName, int low, int high, boolean allList){
        this.userName = userName;
        this.low = low;
        this.high = high;
        this.allList = allList;
    }
}
