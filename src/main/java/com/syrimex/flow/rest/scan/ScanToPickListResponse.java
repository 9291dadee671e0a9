package com.syrimex.flow.rest.scan;

import com.google.gson.annotations.Expose;
import com.syrimex.flow.model.Delivery;
import com.syrimex.flow.rest.BaseListResponse;

/**
 * The scan to pick list, with the route the picks were assigned to.
 */
public class ScanToPickListResponse extends BaseListResponse<Delivery> {
    @Expose
    private String route;

    public String getRoute() {
        return route;
    }
}
