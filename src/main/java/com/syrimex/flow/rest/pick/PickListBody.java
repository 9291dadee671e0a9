/*
 * Typed pickList body that passes user name, range and inRoute unchanged to BaseListPostRequest.
 */
package com.syrimex.flow.rest.pick;

import com.syrimex.flow.rest.BaseListPostRequest;

public class PickListBody extends BaseListPostRequest {
    public PickListBody(String userName, int low, int high, boolean inRoute) {
        super(userName, low, high, inRoute);
    }
}
