/*
 * Shows one asset's fields. `newInstance` stores the asset ID in the arguments. `onCreateView`
 * builds an `AssetDetailPresenter`, binds the views, shows the empty placeholder and asks the
 * presenter for the asset. The presenter later calls back `populateAssetDetail`, which fills the
 * text views and hides the placeholder, or `responseFailed`, which shows a toast and leaves the
 * placeholder up.
 */
package com.syrimex.flow.assets.detaill;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syrimex.flow.R;
import com.syrimex.flow.model.Asset;
import com.syrimex.flow.ui.parts_management.fragments.BaseFragment;

public class AssetDetailFragment extends BaseFragment implements AssetDetailContract.View {

    private AssetDetailContract.Presenter presenter;
    private String assetId;
    private TextView tvAssetNumber, tvTagIdNumber, tvAssetDescription, tvAssetType, tvAssetOwner,
            tvAssetStatus, tvAssetCondition;
    private LinearLayout llEmptyView;

    public static Fragment newInstance(String assetId) {
        Fragment fragment = new AssetDetailFragment();
        Bundle args = new Bundle();
        args.putString("assetId", assetId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_asset_detail, container, false);
        // The presenter's constructor calls `setPresenter` on this fragment, so the `presenter`
        // field is set before `getAssetDetail` is called below.
        new AssetDetailPresenter(this);
        assetId = getArguments().getString("assetId");
        // Views must be bound before `showEmptyView`, which needs `llEmptyView`, and before the
        // request, whose callback writes to the text views.
        inicializeVariable();
        showEmptyView(true);
        presenter.getAssetDetail(getContext(), assetId);
        return rootView;
    }

    public void inicializeVariable() {
        tvAssetNumber = rootView.findViewById(R.id.textViewAssetNumber);
        tvTagIdNumber = rootView.findViewById(R.id.textViewTagIdNumber);
        tvAssetDescription = rootView.findViewById(R.id.textViewAssetDescription);
        tvAssetType = rootView.findViewById(R.id.textViewAssetType);
        tvAssetOwner = rootView.findViewById(R.id.textViewAssetOwner);
        tvAssetStatus = rootView.findViewById(R.id.textViewStatus);
        tvAssetCondition = rootView.findViewById(R.id.textViewCondition);

        llEmptyView = rootView.findViewById(R.id.ll_empty_view);
    }

    /**
     * Same intent as `AssetDetailActivity.launch`, with the same "assetId" key.
     */
    public static void launch(Activity activity, String assetId) {
        Intent intent = new Intent(activity, AssetDetailActivity.class);
        intent.putExtra("assetId", assetId);
        activity.startActivity(intent);
    }

    @Override
    public void setPresenter(AssetDetailContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void populateAssetDetail(Asset asset) {
        tvAssetNumber.setText(asset.getAssetID());
        // An empty tag ID is shown as the "not assigned" text instead of a blank field.
        if (asset.getTagID().equals("")) {
            tvTagIdNumber.setText(getString(R.string.not_assigned_abr));
        } else {
            tvTagIdNumber.setText(asset.getTagID());
        }

        tvAssetDescription.setText(asset.getDescription());
        tvAssetType.setText(asset.getAssetType());
        tvAssetOwner.setText(asset.getAssetOwner());
        tvAssetStatus.setText(asset.getAssetLoadStatus());

        // Condition is derived from the load status, which is also shown as the status text: an
        // empty status reads as usable, and any other value, for example "LOADED", reads as not
        // usable.
        if (asset.getAssetLoadStatus().equals("")) {
            tvAssetCondition.setText(getString(R.string.usable));
        } else {
            tvAssetCondition.setText(getString(R.string.not_usable));
        }
        // Hiding the placeholder last means it stays visible if any earlier line throws.
        showEmptyView(false);
    }

    @Override
    public void responseFailed(String message) {
        showToast(message);
    }

    @Override
    public void showEmptyView(boolean status) {
        if (status) {
            llEmptyView.setVisibility(View.VISIBLE);
        } else {
            llEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isActive() {
        return true;
    }

}
