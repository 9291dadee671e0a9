/*
 * Inflates rows from the tag assignation layout for a list of Tag objects and leaves all binding
 * to the base class.
 */
package com.syrimex.flow.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syrimex.flow.R;
import com.syrimex.flow.model.Tag;

public class TagAssignationAdapter extends BaseRecyclerView<Tag,TagAssignationAdapter.ViewHolderTagAssignation> {

    @Override
    public void onBindViewHolder(ViewHolderTagAssignation vhta, int position) {
        // Passes straight to the base binding; nothing tag-specific is set here.
        super.onBindViewHolder(vhta, position);
    }

    @Override
    public ViewHolderTagAssignation onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag_assignation, parent, false);
        return new ViewHolderTagAssignation(view);
    }

    /**
     * Keeps no view references, only the inflated row, so any per-row content must come from the
     * base class or the layout.
     */
    public static class ViewHolderTagAssignation extends RecyclerView.ViewHolder {

        public ViewHolderTagAssignation(View itemView) {
            super(itemView);
        }
    }
}
