package com.syrimex.flow.rest.route;

import com.syrimex.flow.model.RouteType;

import java.util.List;

/**
 * Response holding the route types that fill the selection spinner.
 */
public class RouteTypeListResponse {

    public List<RouteType> routeType;
}
