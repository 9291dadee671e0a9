/*
 * Binds PartRoute records into rows showing route number, part number, tag and location, after
 * letting the base class do its own binding first. A tag that is empty or only whitespace is shown
 * as a localized not-assigned abbreviation instead of a blank cell.
 */
package com.syrimex.flow.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrimex.flow.R;
import com.syrimex.flow.model.PartRoute;

public class PartRouteAdapter extends BaseRecyclerView<PartRoute, PartRouteAdapter.ViewHolderPartRoute> {

    @Override
    public void onBindViewHolder(ViewHolderPartRoute holder, int position) {
        super.onBindViewHolder(holder, position);
        final PartRoute partRoute = recyclerObjects.get(position);
        // getPartRouteNumber is turned into text with toString, so it must not be null here.
        holder.textViewPartRouteNumber.setText(partRoute.getPartRouteNumber().toString());
        holder.textViewPartNumber.setText(partRoute.getPartNumber());

        // Trimming first means a tag such as "  " counts as unassigned; getTag itself must be
        // non-null for trim to run.
        if (partRoute.getTag().trim().equals("")) {
            holder.textViewTagId.setText(R.string.not_assigned_abr);
        } else {
            holder.textViewTagId.setText(partRoute.getTag());
        }
        holder.textViewLocation.setText(partRoute.getLocation());
    }

    @Override
    public ViewHolderPartRoute onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_part_route, parent, false);
        return new ViewHolderPartRoute(v);
    }

    /**
     * Looks up the four text views once per inflated row so binding only has to set text.
     */
    static class ViewHolderPartRoute extends RecyclerView.ViewHolder {
        private TextView textViewPartRouteNumber, textViewPartNumber, textViewTagId, textViewLocation;

        ViewHolderPartRoute(View v) {
            super(v);
            textViewPartRouteNumber = v.findViewById(R.id.textViewPartRouteNumber);
            textViewPartNumber = v.findViewById(R.id.textViewPartNumber);
            textViewTagId = v.findViewById(R.id.textViewTagId);
            textViewLocation = v.findViewById(R.id.textViewLocation);
        }
    }
}
