/*
 * Talks to the REST service for the part route detail screen and turns each outcome into a call on
 * its view. Both methods read the stored "username" preference, post it with the given identifier
 * through RestFlow, and enqueue the call, so results arrive later through Retrofit callbacks. A
 * failed detail load reports a message and then asks the view to finish, while a failed part
 * request only reports a message. The view passed to the constructor is its only state.
 */
package com.syrimex.flow.partroute.detail;

import android.content.Context;

import com.syrimex.flow.R;
import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.model.PartRouteDetail;
import com.syrimex.flow.model.PartRouteRequestModel;
import com.syrimex.flow.rest.RestFlow;
import com.syrimex.flow.rest.partroute.PartRouteDetailPostRequest;
import com.syrimex.flow.rest.partroute.PartRouteDetailRequest;
import com.syrimex.flow.rest.partroute.PartRoutePostRequest;
import com.syrimex.flow.rest.partroute.PartRouteRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class PartRouteDetailPresenter implements PartRouteDetailContract.Presenter {

    private PartRouteDetailContract.View view;

    /**
     * Creates a new instance of {@link PartRouteDetailPresenter} and sets this object
     * as a current presenter for the passed {@link PartRouteDetailContract.View}.
     *
     * @param view passed as {@link PartRouteDetailContract.View}.
     */
    PartRouteDetailPresenter(PartRouteDetailContract.View view) {
        this.view = view;
        // Links the pair in both directions, so building the presenter is enough to wire it to the
        // view.
        this.view.setPresenter(this);
    }

    @Override
    public void getPartRouteDetail(final Context context, String partRouteNumber) {
        RestFlow
                .getInstance(context)
                .create(PartRouteDetailRequest.class)
                .post(new PartRouteDetailPostRequest(PreferencesHelper.getString("username", context), partRouteNumber))
                .enqueue(new Callback<PartRouteDetail>() {

                    @Override
                    public void onResponse(Call<PartRouteDetail> call, Response<PartRouteDetail> response) {

                        // The body can be null for an unsuccessful HTTP status, so it is only
                        // dereferenced inside the success branch.
                        PartRouteDetail partRouteDetail = response.body();
                        if(response.isSuccessful())
                        {
                            // A null body or any other error while handling a successful response
                            // lands in the catch, which reports the "showing" message rather than
                            // the "getting" one.
                            try {
                                if (partRouteDetail.isSuccess()) {
                                    view.populatePartRouteDetail(partRouteDetail);
                                } else {
                                    view.responseFailed(context.getResources().getString(R.string.there_was_a_problem_getting_detail_part_route));
                                    view.finishView();
                                }

                            } catch (Exception e) {
                                view.responseFailed(context.getResources().getString(R.string.there_was_a_problem_showing_detail_part_route));
                                view.finishView();
                            }
                        }
                        else
                        {
                            // A non-2xx status gets the same message as a body whose success flag
                            // is false, and the screen is closed in both cases.
                            view.responseFailed(context.getResources().getString(R.string.there_was_a_problem_getting_detail_part_route));
                            view.finishView();
                        }
                    }

                    @Override
                    public void onFailure(Call<PartRouteDetail> call, Throwable e) {

                        // onFailure covers transport errors, such as no connection, as opposed to
                        // server error statuses, and it also closes the screen.
                        view.responseFailed(context.getResources().getString(R.string.there_was_a_problem_connecting_to_server));
                        view.finishView();
                    }
                });
    }

    @Override
    public void requestPartRoute(final Context context, String partRouteNumber) {

        // The identifier passed in is whatever the caller supplies; the fragment sends the loaded
        // detail's part route id here.
        RestFlow
                .getInstance(context)
                .create(PartRouteRequest.class)
                .post(new PartRoutePostRequest(PreferencesHelper.getString("username", context), partRouteNumber))
                .enqueue(new Callback<PartRouteRequestModel>() {
                    @Override
                    public void onResponse(Call<PartRouteRequestModel> call, Response<PartRouteRequestModel> response) {
                        PartRouteRequestModel partRouteRequestModel = response.body();
                        if(response.isSuccessful())
                        {
                            // A success flag of true shows the completion dialog through
                            // requestPartSuccess; a false flag and a non-2xx status both give the
                            // same failure message.
                            if(partRouteRequestModel.isSuccess())
                            {
                                view.requestPartSuccess(context.getResources().getString(R.string.material_requested_successful));
                            }
                            else
                            {
                                view.responseFailed(context.getResources().getString(R.string.there_was_a_problem_requesting_part_route));
                            }
                        }
                        else
                        {
                            view.responseFailed(context.getResources().getString(R.string.there_was_a_problem_requesting_part_route));
                        }

                    }

                    @Override
                    public void onFailure(Call<PartRouteRequestModel> call, Throwable e) {
                        // Unlike a failed detail load, a failed request leaves the screen open so
                        // the user can try again.
                        view.responseFailed(context.getResources().getString(R.string.there_was_a_problem_connecting_to_server));
                    }
                });
    }

    /**
     * Nothing is set up here; all work starts from the view's calls to the two methods above.
     */
    @Override
    public void start(Context context) {

    }
}
