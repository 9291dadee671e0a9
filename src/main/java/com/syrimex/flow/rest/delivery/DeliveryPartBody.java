/*
 * Request body for DeliveryPartRequest.getNextDelivery, carrying a user name and an int id that
 * Gson writes under the keys userName and id.
 */
package com.syrimex.flow.rest.delivery;

import com.google.gson.annotations.SerializedName;
import com.syrimex.flow.rest.BaseBodyRequestData;

public class DeliveryPartBody extends BaseBodyRequestData {

    @SerializedName("userName")
    public String userName;

    @SerializedName("id")
    public int id;

    public DeliveryPartBody(String userName, int id) {
        this.userName = userName;
        this.id = id;
    }
}
