/*
 * Joins the asset-picking view to its presenter: the view takes asset lists and asset types for
 * its spinner, while the presenter loads filtered assets and the type list.
 */
package com.syrimex.flow.pick.part.Asset;

import android.content.Context;

import com.syrimex.flow.BasePaginationPresenter;
import com.syrimex.flow.BaseViewPagination;
import com.syrimex.flow.model.Asset;
import com.syrimex.flow.model.AssetType;

import java.util.List;

class AssetContract {

	public interface View extends BaseViewPagination<Asset, Presenter> {

		void addListToSpinner(List<AssetType> items);

		void notExistDataForSpinner();

		void addListToSpinnerFailed();
	}

	public interface Presenter extends BasePaginationPresenter {

		void getItems(Context context, boolean available, String keyword, String assetId, String tagId, String assetTypeId);

		void getAssetType(Context context);
	}
}
