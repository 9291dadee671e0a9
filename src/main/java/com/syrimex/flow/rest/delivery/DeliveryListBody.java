/*
 * Delivery list request body that passes the user name, low, high and allList unchanged to
 * BaseListPostRequest.
 */
package com.syrimex.flow.rest.delivery;

import com.syrimex.flow.rest.BaseListPostRequest;

public class DeliveryListBody extends BaseListPostRequest {

    public DeliveryListBody(String userName, int low, int high, boolean allList) {
        super(userName, low, high, allList);
    }
}
