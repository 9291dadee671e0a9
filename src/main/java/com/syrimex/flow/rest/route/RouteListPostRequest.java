/*
 * Gson request body for a paged route list, carrying the user name, the low and high bounds and
 * the allList and available flags. The constructor's username argument is stored in the userName
 * field.
 */
package com.syrimex.flow.rest.route;

import com.google.gson.annotations.SerializedName;

public class RouteListPostRequest {

    @SerializedName("userName")
    public String userName;

    @SerializedName("low")
    public int low;

    @SerializedName("high")
    public int high;

    @SerializedName("allList")
    public boolean allList;

    @SerializedName("available")
    public boolean available;

    public RouteListPostRequest(String username, int low, int high, boolean allList, boolean available) {
        this.userName = username;
        this.low = low;
        this.high = high;
        this.allList = allList;
        this.available = available;
    }
}
