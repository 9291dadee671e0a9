/*
 * Loads assets and asset types over REST for the asset view and reports each outcome through view
 * callbacks. Both requests carry the username stored in preferences under "username" and are
 * enqueued, so results arrive in Retrofit callbacks. A successful response whose count is nonzero
 * and whose list has items is delivered; a null or empty body goes to the empty callback; an HTTP
 * error status or a transport failure goes to the failure callback. Each delivery first checks
 * view.isActive().
 */
package com.syrimex.flow.pick.part.Asset;

import android.content.Context;

import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.model.AssetType;
import com.syrimex.flow.rest.RestFlow;
import com.syrimex.flow.rest.asset.AssetListPostRequest;
import com.syrimex.flow.rest.asset.AssetListRequest;
import com.syrimex.flow.rest.asset.AssetListResponse;
import com.syrimex.flow.rest.asset.AssetTypeListPostRequest;
import com.syrimex.flow.rest.asset.AssetTypeListResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AssetPresenter implements AssetContract.Presenter {

	private AssetContract.View view;

	/**
	 * Registers itself with the view, so creating the presenter is all the view has to do to get
	 * one.
	 */
	public AssetPresenter(AssetContract.View view) {
		this.view = view;
		this.view.setPresenter(this);
	}

	@Override
	public void start(Context context) {
		getItems(context);
	}

	@Override
	public void getItems(Context context, int page) {
	}

	@Override
	public void getItems(Context context, boolean available, String keyword, String assetId, String tagId, String assetTypeId) {
		// Clears the list and shows the loading panel before the request, so old results never
		// stay on screen beside a pending search.
		view.resetScreen();
		// Always sends low 0, high 0 and allList true; only the filter values vary.
		doRequest(context, 0, 0, true, available, keyword, assetId, tagId, assetTypeId);
	}

	@Override
	public void getItems(Context context) {
	}

	@Override
	public void getAssetType(Context context) {
		RestFlow.getInstance(context).create(AssetListRequest.class).getAssetTypeList(new AssetTypeListPostRequest(PreferencesHelper.getString("username", context)
		)).enqueue(new Callback<AssetTypeListResponse>() {
			@Override
			public void onResponse(Call<AssetTypeListResponse> call, Response<AssetTypeListResponse> response) {
				AssetTypeListResponse body = response.body();
				if (response.isSuccessful()) {
					try {
						// Types are shown only for a body whose count is nonzero and whose data list
						// is not empty.
						if (body != null && (body.getSizeAssetType() != 0 && !body.getData().isEmpty())) {
							if (view.isActive()) {
								List<AssetType> list = new ArrayList<>();
								// A blank entry goes first so the spinner offers an option with no
								// type filter; choosing it sets the view's assetTypeId from this
								// entry.
								list.add(new AssetType("", ""));
								list.addAll(body.getData());
								view.addListToSpinner(list);
							}
						} else {
							if (view.isActive()) {
								view.notExistDataForSpinner();
							}
						}
					} catch (Exception e) {
						// An exception while reading the body is only printed, and no view
						// callback runs, so the view keeps its current state.
						e.printStackTrace();
					}
				} else {
					if (view.isActive()) {
						// Both an error status and onFailure report the failure, which makes the
						// view request the types again after a delay.
						view.addListToSpinnerFailed();
					}
				}
			}

			@Override
			public void onFailure(Call<AssetTypeListResponse> call, Throwable t) {
				if (view.isActive()) {
					view.addListToSpinnerFailed();
				}
			}
		});
	}

	private void doRequest(Context context, int low, int high, boolean allList, boolean available, String keyword, String assetId, String tagId, String assetTypeId) {
		RestFlow.getInstance(context).create(AssetListRequest.class).getList(new AssetListPostRequest(PreferencesHelper.getString("username", context),
				low, high, allList, available, keyword, assetId, tagId, assetTypeId)).enqueue(new Callback<AssetListResponse>() {
			@Override
			public void onResponse(Call<AssetListResponse> call, Response<AssetListResponse> response) {
				AssetListResponse assetListResponse = response.body();
				if (response.isSuccessful()) {
					try {
						// The same rule as for types applies: a body with a nonzero total and a
						// non-empty list produces items; otherwise the empty-state callback runs.
						if (assetListResponse != null && (assetListResponse.getTotal() != 0 && !assetListResponse.getData().isEmpty())) {
							if (view.isActive()) {
								view.addItems(assetListResponse.getData());
							}
						} else {
							if (view.isActive()) {
								view.showEmptyItems();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (view.isActive()) {
						// Both an error status and onFailure end in showUnexpectedError, which
						// hides the loading panel.
						view.showUnexpectedError();
					}
				}
			}

			@Override
			public void onFailure(Call<AssetListResponse> call, Throwable t) {
				if (view.isActive()) {
					view.showUnexpectedError();
				}
			}
		});
	}
}
