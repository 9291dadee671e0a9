/*
 * Declares the two sides of the asset screen: the view methods the presenter calls with asset
 * types, messages and the scan prefix, and the filtered search and asset-type requests the view
 * calls.
 */
package com.syrimex.flow.assets;

import android.content.Context;

import com.syrimex.flow.BasePaginationPresenter;
import com.syrimex.flow.BaseViewPagination;
import com.syrimex.flow.model.Asset;
import com.syrimex.flow.model.AssetType;

import java.util.List;

class AssetsFragmentContract
{
	public interface View extends BaseViewPagination<Asset, Presenter>
	{
		void addListToSpinner(List<AssetType> list);

		void notExistDataForSpinner();

		void addListToSpinnerFailed();

		void showMessage(String message);

		void setAssetIdPrefix(String assetIdPrefix);
	}

	public interface Presenter extends BasePaginationPresenter
	{
		void getItems(Context context, boolean available, String keyword, String assetID, String tagID, String assetTypeId);

		void getAssetType(Context context);
	}
}
