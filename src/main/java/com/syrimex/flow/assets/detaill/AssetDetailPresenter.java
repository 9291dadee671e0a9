/*
 * Loads one asset's details over REST and reports back to its view. The constructor registers
 * itself with the view, so the view and presenter hold each other. `getAssetDetail` posts the
 * stored username and the asset ID, then routes the asynchronous result to either
 * `populateAssetDetail` or `responseFailed`.
 */
package com.syrimex.flow.assets.detaill;

import android.content.Context;

import com.syrimex.flow.R;
import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.model.Asset;
import com.syrimex.flow.rest.RestFlow;
import com.syrimex.flow.rest.asset.AssetDetailPostRequest;
import com.syrimex.flow.rest.asset.AssetDetailRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AssetDetailPresenter implements AssetDetailContract.Presenter {

    private AssetDetailContract.View view;

    public AssetDetailPresenter(AssetDetailContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void start(Context context) {

    }

    @Override
    public void getAssetDetail(final Context context, String assetID) {
        AssetDetailRequest request = RestFlow.getInstance(context).create(AssetDetailRequest.class);
        // The username comes from preferences, so it is whatever was last saved under "username",
        // including the literal "null" written at logout.
        request.post(new AssetDetailPostRequest(PreferencesHelper.getString("username", context), assetID))
                .enqueue(new Callback<Asset>() {
                    @Override
                    public void onResponse(Call<Asset> call, Response<Asset> response) {
                        Asset asset = response.body();
                        // Three outcomes lead to `responseFailed`: a non-2xx response, a body
                        // whose success flag is false, and any exception thrown while reading the
                        // body or populating the view.
                        if (response.isSuccessful()) {
                            // The catch also covers a null body on a successful response, since
                            // `isSuccess` is then called on null, and failures inside
                            // `populateAssetDetail`; these give the "showing" message rather than
                            // the "getting" one.
                            try {
                                if (asset.isSuccess()) {
                                    view.populateAssetDetail(asset);
                                } else {
                                    view.responseFailed(context.getResources().getString(R.string.there_was_a_problem_getting_asset_detail));
                                }
                            } catch (Exception e) {
                                view.responseFailed(context.getResources().getString(R.string.there_was_a_problem_showing_asset_detail));
                            }
                        } else {
                            view.responseFailed(context.getResources().getString(R.string.there_was_a_problem_getting_asset_detail));
                        }
                    }

                    @Override
                    public void onFailure(Call<Asset> call, Throwable t) {
                        // Network or conversion failures pass the throwable's own message through,
                        // which can be null.
                        view.responseFailed(t.getMessage());
                    }
                });

    }
}
