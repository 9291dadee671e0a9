/*
 * Name and numeric id of a route type, set by the constructor with getters only; @Expose keeps
 * both when Gson maps only exposed fields.
 */
package com.syrimex.flow.model;

import com.google.gson.annotations.Expose;

public class RouteType {
    @Expose
    private String name;
    @Expose
    private int routeTypeId;

    public RouteType(String name, int routeTypeId) {
        this.name = name;
        this.routeTypeId = routeTypeId;
    }

    public String getName() {
        return name;
    }

    public int getRouteTypeId() {
        return routeTypeId;
    }
}
