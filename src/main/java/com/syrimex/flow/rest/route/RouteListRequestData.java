/*
 * Request body sent both to fetch the routes of one route type and to save a route assignment. A
 * fetch needs only the user name and type id, while a save also carries the IDs of routes to mark
 * assigned and unassigned. The lists are stored as given, so later changes to them show up in this
 * object.
 */
package com.syrimex.flow.rest.route;

import com.syrimex.flow.rest.BaseDataResponse;

import java.util.List;

public class RouteListRequestData extends BaseDataResponse {

    private String userName;
    private Integer routeTypeId;

    private List<String> unassignedRouteIds;
    private List<String> assignedRouteIds;

    /**
     * Fetch form: both ID lists stay null.
     */
    public RouteListRequestData(String userName, Integer routeTypeId) {
        this.userName = userName;
        this.routeTypeId = routeTypeId;
    }

    /**
     * Save form, used when posting the checked and unchecked route IDs. The argument order
     * (assigned, then unassigned) differs from the field order.
     */
    public RouteListRequestData(String userName, Integer routeTypeId, List<String> assignedRouteIds, List<String> unassignedRouteIds) {
        this.routeTypeId = routeTypeId;
        this.userName = userName;
        this.unassignedRouteIds = unassignedRouteIds;
        this.assignedRouteIds = assignedRouteIds;
    }

    public Integer getRouteTypeId() {
        return routeTypeId;
    }

    public void setRouteTypeId(Integer routeTypeId) {
        this.routeTypeId = routeTypeId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public List<String> getUnassignedRouteIds() {
        return unassignedRouteIds;
    }

    public void setUnassignedRouteIds(List<String> unassignedRouteIds) {
        this.unassignedRouteIds = unassignedRouteIds;
    }

    public List<String> getAssignedRouteIds() {
        return assignedRouteIds;
    }

    public void setAssignedRouteIds(List<String> assignedRouteIds) {
        this.assignedRouteIds = assignedRouteIds;
    }
}
