/*
 * Read-only part route data received as a data response. It has no setters, so its values arrive
 * through Gson filling the @Expose fields, and each getter returns null when the payload lacked
 * that key.
 */
package com.syrimex.flow.model;

import com.google.gson.annotations.Expose;
import com.syrimex.flow.rest.BaseDataResponse;

public class PartRoute extends BaseDataResponse {

    @Expose
    private String id;

    @Expose
    private Integer partRouteNumber;

    @Expose
    private String tag;

    @Expose
    private String location;

    @Expose
    private String replenishmentStrategy;

    @Expose
    private String partNumber;

    public String getReplenishmentStrategy() {
        return replenishmentStrategy;
    }

    public String getId() {
        return id;
    }

    public String getLocation() {
        return location;
    }

    public String getTag() {
        return tag;
    }

    public Integer getPartRouteNumber() {
        return partRouteNumber;
    }

    public String getPartNumber() {
        return partNumber;
    }
}
