/*
 * Lists PartWorkStation records as rows showing the part number, description, location name and
 * part route number. View creation inflates row_single_part. Binding first runs the base class
 * click wiring, then fills the four text views from the item at the holder's adapter position.
 */
package com.syrimex.flow.ui.adapter.parts_management;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrimex.flow.R;
import com.syrimex.flow.model.parts_management.PartWorkStation;

public class SinglePartAdapter extends BaseRecyclerView<PartWorkStation, SinglePartAdapter.ViewHolderItem> {
    private int[] colors = new int[]{Color.parseColor("#F9F9F9"), Color.parseColor("#F5F5F5")};
    private Activity context;

    public SinglePartAdapter(Activity context) {
        super();
        this.context = context;
    }

    @Override
    public SinglePartAdapter.ViewHolderItem onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_single_part, parent, false);
        return new SinglePartAdapter.ViewHolderItem(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolderItem holder, int position) {
        super.onBindViewHolder(holder, position);
        final PartWorkStation partWorkStation = this.getItems().get(holder.getAdapterPosition());
        // Each null field falls back to an empty string, so a recycled row never keeps text from
        // the item it showed before.
        holder.tvPart.setText(partWorkStation.getPartNumber()!= null ? partWorkStation.getPartNumber() : "");
        holder.tvDescription.setText(partWorkStation.getPartSmartDescription() != null ? partWorkStation.getPartSmartDescription() : "");
        holder.tvLocation.setText(partWorkStation.getLocationName() != null ? partWorkStation.getLocationName() : "");
        // String.valueOf turns the route number into text before it is set, and a null route shows
        // as empty rather than as the word null.
        holder.tvPartRoute.setText(partWorkStation.getPartRouteNumber() != null ? String.valueOf(partWorkStation.getPartRouteNumber()) : "");

    }

    static class ViewHolderItem extends RecyclerView.ViewHolder {

        TextView tvPart;
        TextView tvDescription;
        TextView tvLocation;
        TextView tvPartRoute;

        ViewHolderItem(View view) {
            super(view);
            tvPart = view.findViewById(R.id.tv_part);
            tvDescription = view.findViewById(R.id.tv_description);
            tvLocation = view.findViewById(R.id.tv_location);
            tvPartRoute = view.findViewById(R.id.tv_part_route);
        }
    }

}
