/*
 * Binds each Asset to an item_asset row, putting its asset ID and tag ID into the two text views;
 * tap handling comes from BaseRecyclerView.
 */
package com.syrimex.flow.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrimex.flow.R;
import com.syrimex.flow.model.Asset;

public class AssetAdapter extends BaseRecyclerView<Asset, AssetAdapter.ViewHolderAsset> {

    //holder
    static class ViewHolderAsset extends RecyclerView.ViewHolder {
        TextView textViewRoute, textViewRequestByRoute;

        ViewHolderAsset(View v) {
            super(v);
            textViewRoute = v.findViewById(R.id.textViewRoute);
            textViewRequestByRoute = v.findViewById(R.id.textViewRequestByRoute);
        }
    }

    @Override
    public ViewHolderAsset onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_asset, parent, false);
        return new ViewHolderAsset(view);
    }

    @Override
    public void onBindViewHolder(ViewHolderAsset holder, int position) {
        // The base call installs the click listener that forwards the position and the item to the
        // RecyclerListener, if one is set.
        super.onBindViewHolder(holder,position);

        Asset asset = recyclerObjects.get(holder.getAdapterPosition());

        // The view named for the route shows the asset ID, and the request view shows the tag ID.
        holder.textViewRoute.setText(asset.getAssetID());
        holder.textViewRequestByRoute.setText(asset.getTagID());

    }

}
