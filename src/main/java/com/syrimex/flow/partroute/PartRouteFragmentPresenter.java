/*
 * Runs a part route search: null criteria become empty strings, the view is reset, and one
 * asynchronous Retrofit call posts them with the stored username. The callback turns the reply
 * into exactly one view outcome: an error message, the empty state, the items with the route
 * prefix, or an unexpected-error screen. The view is checked for being active both before the
 * request and again when the reply arrives, and nothing reaches an inactive view.
 */
package com.syrimex.flow.partroute;

import android.content.Context;

import com.syrimex.flow.BasicPresenter;
import com.syrimex.flow.R;
import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.rest.RestFlow;
import com.syrimex.flow.rest.partroute.PartRouteListPostRequest;
import com.syrimex.flow.rest.partroute.PartRouteListRequest;
import com.syrimex.flow.rest.partroute.PartRouteListResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PartRouteFragmentPresenter extends BasicPresenter implements PartRouteFragmentContract.Presenter {

    private PartRouteFragmentContract.View view;

    /**
     * Registers itself on the view straight away, so the view holds its presenter before any
     * search call.
     */
    public PartRouteFragmentPresenter(PartRouteFragmentContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void start(Context context) {

    }

    @Override
    public void search(final Context context, String partPrefix, String partBase, String partSuffix, String tagId, String partRouteNumber, String keyword) {
        // When the view is inactive, no reset happens and no request is sent.
        if (view.isActive()) {
            view.resetScreen();
            getPartRoute(context, getNonNull(partPrefix), getNonNull(partBase), getNonNull(partSuffix), getNonNull(tagId), getNonNull(partRouteNumber), getNonNull(keyword));
        }
    }

    private void getPartRoute(final Context context, String partPrefix, String partBase, String partSuffix, String tagId, String partRouteNumber, String keyword) {
        // The username comes from preferences under the key "username"; the other criteria go into
        // the request in the order received.
        RestFlow.getInstance(context).create(PartRouteListRequest.class).search(
                new PartRouteListPostRequest(PreferencesHelper.getString("username", context), 0, 300, false, partPrefix, partBase,
                        partSuffix, tagId, partRouteNumber, keyword))
                .enqueue(new Callback<PartRouteListResponse>() {
                    @Override
                    public void onResponse(Call<PartRouteListResponse> call, Response<PartRouteListResponse> response) {
                        PartRouteListResponse partRouteResponse = response.body();
                        // The view may have become inactive while the call was pending, so this
                        // check is repeated on arrival.
                        if (view.isActive()) {
                            if (partRouteResponse != null) {
                                // fillPrefix runs on every non-null body, before the error and
                                // data checks.
                                partRouteResponse.fillPrefix(context);
                                // A reported error wins even when data is present; a null or empty
                                // data list shows the empty state.
                                if (partRouteResponse.getError() != null)
                                    view.showMessage(context.getString(R.string.there_was_a_problem_getting_part_route));
                                else if (partRouteResponse.getData() == null || partRouteResponse.getData().isEmpty())
                                    view.showEmptyItems();
                                else {
                                    // Items are added first and the route prefix is set after
                                    // them.
                                    view.addItems(partRouteResponse.getData());
                                    view.setPartRoutePrefix(partRouteResponse.getPartRoutePrefix());
                                }
                            } else
                                view.showUnexpectedError();
                        }
                    }

                    @Override
                    public void onFailure(Call<PartRouteListResponse> call, Throwable t) {
                        // Network or conversion failures get the same unexpected-error screen as a
                        // null body.
                        if (view.isActive())
                            view.showUnexpectedError();
                    }
                });
    }

    /**
     * Maps null to "" and returns any other string unchanged.
     */
    private String getNonNull(String s) {
        return s != null ? s : "";
    }
}
