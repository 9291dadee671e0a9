/*
 * Shows RenderItem rows as checkable text entries and keeps each item's checked flag in step with
 * taps on its row.
 */
package com.syrimex.flow.ui.adapter.parts_management;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrimex.flow.R;
import com.syrimex.flow.model.parts_management.RenderItem;

import java.util.List;

public class RenderItemAdapter extends BaseRecyclerView<RenderItem, RenderItemAdapter.ViewHolderItem> {

    public RenderItemAdapter() {
        super();
    }

    @Override
    public RenderItemAdapter.ViewHolderItem onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_render_item, parent, false);
        return new RenderItemAdapter.ViewHolderItem(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolderItem holder, final int position, List<Object> payloads) {
        // RecyclerView's default payload binding forwards to the two-argument onBindViewHolder, so
        // the base class row click listener is still wired.
        super.onBindViewHolder(holder, position, payloads);
        final RenderItem renderItem = recyclerObjects.get(holder.getAdapterPosition());
        holder.checkedTextView.setText(renderItem.getName());
        holder.checkedTextView.setChecked(renderItem.isChecked());

        // Flips both the view and the RenderItem; binding sets the check mark from the item, so
        // the choice survives when the row is recycled and bound again.
        holder.checkedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checkedStatus = holder.checkedTextView.isChecked();
                holder.checkedTextView.setChecked(!checkedStatus);
                renderItem.setChecked(!checkedStatus);
            }
        });


    }

    static class ViewHolderItem extends RecyclerView.ViewHolder {
        CheckedTextView checkedTextView;

        ViewHolderItem(View view) {
            super(view);
            checkedTextView = view.findViewById(R.id.ctv_render_item);
        }
    }

}
