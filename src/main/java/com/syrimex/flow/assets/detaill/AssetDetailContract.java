/*
 * Pairs the asset detail screen with its loader: the presenter fetches one asset by ID and answers
 * through the view with either the asset or a message to show.
 */
package com.syrimex.flow.assets.detaill;

import android.content.Context;

import com.syrimex.flow.BasePresenter;
import com.syrimex.flow.BaseView;
import com.syrimex.flow.model.Asset;

public class AssetDetailContract {

    public interface View extends BaseView<Presenter> {

        void populateAssetDetail(Asset asset);
        void responseFailed(String message);

    }

    public interface Presenter extends BasePresenter {

        void getAssetDetail(Context context, String assetID);

    }

}
