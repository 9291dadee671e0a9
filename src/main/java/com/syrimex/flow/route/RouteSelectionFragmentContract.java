/*
 * Contract between the route selection screen and its presenter. Each calls the other only through
 * these interfaces, and the presenter reports results back with the View methods.
 */
package com.syrimex.flow.route;

import android.content.Context;

import com.syrimex.flow.BasePresenter;
import com.syrimex.flow.BaseViewPagination;
import com.syrimex.flow.model.Route;
import com.syrimex.flow.model.RouteType;

import java.util.List;

public class RouteSelectionFragmentContract {

    public interface View extends BaseViewPagination<Route, RouteSelectionFragmentContract.Presenter> {

        /**
         * Receives the route types that fill the spinner. The list may be changed.
         */
        void setRouteTypeList(List<RouteType> list);

        /**
         * Called when route types cannot be loaded; the fragment leaves the screen.
         */
        void errorRetrievingRouteTypeList();

        /**
         * Empties the shown routes before a fetch or save fills them again.
         */
        void clearRoutes();

        /**
         * selected is true for routes arriving as assigned, which the view shows selected.
         */
        void addItems(List<Route> list, boolean selected);

        /**
         * Receives a message to show. An empty string means no toast, and the screen then reloads.
         */
        void addRoutesFailed(String string);
    }

    public interface Presenter extends BasePresenter {

        /**
         * routeTypeId -1 loads only the routes currently assigned.
         */
        void getRoutes(Context context, Integer routeTypeId);

        /**
         * Saves the assignment, then shows the route lists the server returns.
         */
        void postAddRoutes(Context context, Integer routeTypeId, List<String> assignedRouteIds, List<String> unassignedRouteIds);
    }
}
