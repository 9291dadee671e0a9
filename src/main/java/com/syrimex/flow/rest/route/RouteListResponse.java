package com.syrimex.flow.rest.route;

import com.syrimex.flow.model.Route;
import com.syrimex.flow.model.RouteType;
import com.syrimex.flow.rest.BaseDataResponse;

import java.util.List;

/**
 * Route data returned by both the fetch and the update calls. The presenter reads the error and
 * message fields inherited from BaseDataResponse before it uses these lists.
 */
public class RouteListResponse extends BaseDataResponse {

    public List<Route> unassignedRoutes;

    public List<Route> assignedRoutes;

    public List<RouteType> routeType;

}
