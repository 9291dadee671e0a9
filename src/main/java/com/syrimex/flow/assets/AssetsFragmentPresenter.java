/*
 * Fetches asset lists and asset types over REST for the user stored under the "username"
 * preference and reports each outcome to the view. Construction attaches the presenter to its
 * view. Every callback that touches the view first checks that it is still active, so responses
 * that arrive after the screen closes are dropped.
 */
package com.syrimex.flow.assets;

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

public class AssetsFragmentPresenter implements AssetsFragmentContract.Presenter
{
	private AssetsFragmentContract.View view;

	public AssetsFragmentPresenter(AssetsFragmentContract.View view)
	{
		this.view = view;
		this.view.setPresenter(this);
	}

	@Override
	public void getItems(Context context, int page)
	{
	}

	@Override
	public void getItems(Context context)
	{
		// Without filters: every asset.
		getItems(context, false, "", "", "", "");
	}

	@Override
	public void getItems(Context context, boolean available, String keyword, String assetID, String tagID, String assetTypeId)
	{
		// Clears the list and shows progress before the request is queued.
		view.resetScreen();
		// Every filtered search passes low 0, high 0 and allList true.
		doRequest(context, 0, 0, true, available, keyword, assetID, tagID, assetTypeId);
	}

	@Override
	public void start(Context context)
	{
		this.getItems(context);
	}

	@Override
	public void getAssetType(final Context context)
	{
		RestFlow.getInstance(context).create(AssetListRequest.class)
				.getAssetTypeList(new AssetTypeListPostRequest(
						PreferencesHelper.getString("username", context)))
				.enqueue(new Callback<AssetTypeListResponse>()
				{
					@Override
					public void onResponse(Call<AssetTypeListResponse> call, Response<AssetTypeListResponse> response)
					{
						AssetTypeListResponse assetTypeListResponse = response.body();
						if (response.isSuccessful())
						{
							try
							{
								// A missing body, a size of zero or an empty data list all count
								// as no asset types.
								if (assetTypeListResponse == null || ((assetTypeListResponse.getSizeAssetType() == 0) || (assetTypeListResponse.getData().isEmpty())))
								{
									if (view.isActive())
									{
										view.notExistDataForSpinner();
									}
								}
								else if (view.isActive())
								{
									// A blank type heads the list, so the spinner can offer no
									// type filter as its first entry.
									List<AssetType> assetTypeList = new ArrayList<>();
									assetTypeList.add(new AssetType("", ""));
									assetTypeList.addAll(assetTypeListResponse.getData());
									view.addListToSpinner(assetTypeList);
								}
							}
							catch (Exception ignore)
							{
								ignore.printStackTrace();
							}
						}
						else
						{
							// Non-2xx responses and network failures both go to
							// addListToSpinnerFailed, which makes the view schedule a retry.
							if (view.isActive())
							{
								view.addListToSpinnerFailed();
							}
						}
					}

					@Override
					public void onFailure(Call<AssetTypeListResponse> call, Throwable t)
					{
						if (view.isActive())
						{
							view.addListToSpinnerFailed();
						}
					}
				});
	}

	private void doRequest(Context context, int low, int high, boolean allList, boolean available, String keyword,
			String assetID, String tagID, String assetTypeId)
	{
		RestFlow.getInstance(context).create(AssetListRequest.class)
				.getList(new AssetListPostRequest(
						PreferencesHelper.getString("username", context), low, high,
						allList, available, keyword, assetID, tagID, assetTypeId))
				.enqueue(new Callback<AssetListResponse>()
				{
					@Override
					public void onResponse(Call<AssetListResponse> call, Response<AssetListResponse> response)
					{
						AssetListResponse materialPickListResponse = response.body();
						// A successful response for an inactive view falls to the else branch,
						// whose isActive check also fails, so nothing happens.
						if (response.isSuccessful() && view.isActive())
						{
							try
							{
								if (materialPickListResponse != null && materialPickListResponse.getData() != null && !materialPickListResponse.getData().isEmpty())
								{
									materialPickListResponse.fillPrefix(context);
									view.addItems(materialPickListResponse.getData());
									// The prefix is delivered only with a non-empty list, so empty
									// results leave the view's earlier prefix, or null, in place.
									view.setAssetIdPrefix(materialPickListResponse.getAssetIdPrefix());
								}
								else
								{
									view.showEmptyItems();
								}
							}
							catch (Exception ignore)
							{
								ignore.printStackTrace();
								// Any error while filling or showing the items ends in the generic
								// error message instead of an empty-list state.
								view.showUnexpectedError();
							}
						}
						else if (view.isActive())
						{
							view.showUnexpectedError();
						}
					}

					@Override
					public void onFailure(Call<AssetListResponse> call, Throwable t)
					{
						if (view.isActive())
						{
							view.showUnexpectedError();
						}
					}
				});
	}
}
