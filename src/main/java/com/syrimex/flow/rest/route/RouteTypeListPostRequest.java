package com.syrimex.flow.rest.route;

import com.syrimex.flow.rest.BaseListPostRequest;

/**
 * Paged route-type request that passes all its values to BaseListPostRequest. The presenter asks
 * for bounds 0 to 300 with allList set.
 */
public class RouteTypeListPostRequest extends BaseListPostRequest {

    public RouteTypeListPostRequest(String username, int low, int high, boolean allList) {
        super(username, low, high, allList);
    }
}
