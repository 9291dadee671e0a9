/*
 * Presenter for route selection. It runs its fetch and save calls asynchronously and passes the
 * outcomes to the view. start loads the route types, getRoutes loads the routes of one type, and
 * postAddRoutes saves the assignment. Both route calls end with the same view updates. Each view
 * call is guarded by isActive because a response can arrive after the fragment is detached. The
 * user name is read from preferences under "username" for every request.
 */
package com.syrimex.flow.route;

import android.content.Context;

import com.syrimex.flow.R;
import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.rest.RestFlow;
import com.syrimex.flow.rest.route.RouteListRequestData;
import com.syrimex.flow.rest.route.RouteListResponse;
import com.syrimex.flow.rest.route.RouteSelectionRequest;
import com.syrimex.flow.rest.route.RouteTypeListPostRequest;
import com.syrimex.flow.rest.route.RouteTypeListRequest;
import com.syrimex.flow.rest.route.RouteTypeListResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RouteSelectionFragmentPresenter implements RouteSelectionFragmentContract.Presenter {

    private RouteSelectionFragmentContract.View view;

    /**
     * Registers itself with the view, which must happen before the view's onStart calls start.
     */
    public RouteSelectionFragmentPresenter(RouteSelectionFragmentContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void start(Context context) {
        // The screen is reset, which opens the blocking dialog, before the request, so the view's
        // dialog exists by the time any response arrives.
        if (view.isActive()) {
            view.resetScreen();
            getRouteTypesRequest(context);
        }
    }

    @Override
    public void getRoutes(Context context, Integer routeTypeId) {
        if (view.isActive()) {
            view.clearRoutes();
            getRoutesFromId(context, routeTypeId);
        }
    }

    /**
     * Asks "routeSelection" for the routes of the given type using the fetch form of
     * RouteListRequestData.
     */
    private void getRoutesFromId(final Context context, final Integer routeTypeId) {

        RouteTypeListRequest request = RestFlow.getInstance(context).create(RouteTypeListRequest.class);

        String username = PreferencesHelper.getString("username", context);

        RouteListRequestData requestData = new RouteListRequestData(username, routeTypeId);

        Call<RouteListResponse> call = request.getRouteFromRouteType(requestData);
        call.enqueue(new Callback<RouteListResponse>() {
            @Override
            public void onResponse(Call<RouteListResponse> call, Response<RouteListResponse> response) {

                // Any error field in a successful body counts as a failure, and the view then
                // reloads.
                if (response != null && response.isSuccessful()) {
                    if (response.body().getError() != null) {
                        if (view.isActive())
                            view.addRoutesFailed(context.getString(R.string.there_was_a_problem_getting_route));
                    } else {

                        // Assigned routes come first and are shown selected. For type -1 only
                        // these are shown. Any other type also adds its unassigned routes,
                        // unselected.
                        if (view.isActive())
                            view.addItems(response.body().assignedRoutes, true);

                        if (routeTypeId != -1 && view.isActive())
                            view.addItems(response.body().unassignedRoutes, false);
                    }
                } else { // Server Response is not success (bad request or internal server error).

                    if (view.isActive())
                        view.addRoutesFailed(context.getString(R.string.there_was_a_problem_getting_route));
                }
            }

            @Override
            public void onFailure(Call<RouteListResponse> call, Throwable t) {
                // Error on http call.
                if (view.isActive())
                    view.addRoutesFailed(String.format(context.getString(R.string.on_failure), t.getMessage()));
            }
        });
    }

    @Override
    public void postAddRoutes(final Context context, final Integer routeTypeId, final List<String> assignedRouteIds, List<String> unassignedRouteIds) {

        // The list is cleared first so the lists in the response replace it.
        if (view.isActive()) view.clearRoutes();

        RouteSelectionRequest request = RestFlow.getInstance(context).create(RouteSelectionRequest.class);

        String username = PreferencesHelper.getString("username", context);

        RouteListRequestData requestData = new RouteListRequestData(username, routeTypeId, assignedRouteIds, unassignedRouteIds);

        Call<RouteListResponse> call = request.post(requestData);
        call.enqueue(new Callback<RouteListResponse>() {
            @Override
            public void onResponse(Call<RouteListResponse> call, Response<RouteListResponse> response) {

                // An HTTP-level failure reports the generic update error and stops.
                if (response == null || !response.isSuccessful() ) {
                    if (view.isActive())
                        view.addRoutesFailed(context.getString(R.string.there_was_a_problem_updating_route));
                    return;
                }

                if (view.isActive()) {
                    RouteListResponse routeListResponse = response.body();

                    // The server message is preferred over the generic text.
                    if (routeListResponse.getError() != null) {

                        if (routeListResponse.getMessage() != null)
                            view.addRoutesFailed(routeListResponse.getMessage());
                        else
                            view.addRoutesFailed(context.getString(R.string.there_was_a_problem_updating_route));

                    } else if (routeListResponse.getMessage() != null) {

                        if (routeListResponse.getMessage() != null)
                            view.addRoutesFailed(routeListResponse.getMessage());
                        else
                            view.addRoutesFailed("");

                    } else {
                        // With neither an error nor a message, the view is refilled the same way
                        // as after a fetch.
                        view.addItems(response.body().assignedRoutes, true);

                        if (routeTypeId != -1)
                            view.addItems(response.body().unassignedRoutes, false);
                    }
                }
            }

            @Override
            public void onFailure(Call<RouteListResponse> call, Throwable t) {
                if (view.isActive())
                    view.addRoutesFailed(String.format(context.getString(R.string.on_failure), t.getMessage()));
            }
        });
    }

    private void getRouteTypesRequest(final Context context) {

        RouteTypeListRequest request = RestFlow.getInstance(context).create(RouteTypeListRequest.class);

        String username = PreferencesHelper.getString("username", context);

        // Requests route types with bounds 0 and 300 and allList set.
        RouteTypeListPostRequest postRequest = new RouteTypeListPostRequest(username, 0, 300, true);

        Call<RouteTypeListResponse> call = request.getRouteTypeList(postRequest);

        call.enqueue(new Callback<RouteTypeListResponse>() {
            @Override
            public void onResponse(Call<RouteTypeListResponse> call, Response<RouteTypeListResponse> response) {

                // The body's routeType list goes to the view, which ignores it when null or empty.
                // Every other outcome, including a network failure, sends the view to
                // errorRetrievingRouteTypeList.
                if (response != null && response.isSuccessful()) {
                    if (view.isActive())
                        view.setRouteTypeList(response.body().routeType);
                } else {
                    if (view.isActive()) view.errorRetrievingRouteTypeList();
                }
            }

            @Override
            public void onFailure(Call<RouteTypeListResponse> call, Throwable t) {
                if (view.isActive()) view.errorRetrievingRouteTypeList();
            }
        });
    }
}
