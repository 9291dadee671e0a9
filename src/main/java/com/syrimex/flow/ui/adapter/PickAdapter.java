/*
 * Lists deliveries for picking, each row showing a priority icon, part number and source location.
 * Only deliveries flagged as checked can be selected: they show a checkbox bound to their selected
 * flag, while the others show their delivery number instead. Row taps toggle selection and report
 * the delivery to the base class listener. checkAll also keeps the pending pick id list in the
 * shared CheckedListHelper in step with the new selection.
 */
package com.syrimex.flow.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrimex.flow.R;
import com.syrimex.flow.instrumentation.CheckedListHelper;
import com.syrimex.flow.model.Delivery;

import java.util.ArrayList;

public class PickAdapter extends BaseRecyclerView<Delivery, RecyclerView.ViewHolder> {

    private CheckedListHelper checkedListHelper;

    public PickAdapter() {
        // Shared helper instance whose pending pick list checkAll adds ids to and removes them
        // from.
        checkedListHelper = CheckedListHelper.getInstance();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final Delivery delivery = recyclerObjects.get(holder.getAdapterPosition());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on deliveries that are not checked do nothing, so their selection never
                // changes through the row.
                if (delivery.isChecked()) {
                    recyclerObjects.get(position).setSelected(!recyclerObjects.get(position).isSelected());
                    notifyItemChanged(position);
                    listener.onObjectSelectListener(position, recyclerObjects.get(position));
                }
            }
        });
        ViewHolderMaterialPick vhmp = (ViewHolderMaterialPick) holder;
        vhmp.iconPriority.setImageResource(changeImageForPriority(delivery.getStatusRequest()));
        if (delivery.isChecked()) {
            vhmp.checkBox.setVisibility(View.VISIBLE);
            vhmp.textViewDeliveryNumber.setVisibility(View.GONE);
            vhmp.checkBox.setChecked(recyclerObjects.get(holder.getAdapterPosition()).isSelected());
        } else {
            // A delivery number of "0" is shown as an empty label, so such rows stay blank rather
            // than showing the zero.
            if (delivery.getDeliveryNumber().equals("0")) {
                vhmp.checkBox.setVisibility(View.GONE);
                vhmp.textViewDeliveryNumber.setVisibility(View.VISIBLE);
                vhmp.textViewDeliveryNumber.setText("");
            } else {
                vhmp.checkBox.setVisibility(View.GONE);
                vhmp.textViewDeliveryNumber.setVisibility(View.VISIBLE);
                vhmp.textViewDeliveryNumber.setText(delivery.getDeliveryNumber());
            }
        }
        vhmp.textViewPartNumber.setText(delivery.getPartNumber());
        vhmp.textViewPartFromLocation.setText(delivery.getFromLocation());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pick_priority, parent, false);
        return new ViewHolderMaterialPick(v);
    }

    @Override
    public int getItemViewType(int position) {
        // Each delivery carries its own view type, but onCreateViewHolder inflates the same pick
        // layout for every type.
        return recyclerObjects.get(position).adapterType;
    }

    /**
     * Only checked deliveries are touched. For example, with three items of which two are checked,
     * checkAll(true) selects those two and adds their two ids to the pending list, leaving the
     * third as it was.
     */
    public void checkAll(boolean selected) {
        for (Delivery delivery : recyclerObjects) {
            if (delivery.isChecked()) {
                delivery.setSelected(selected);
                if (selected) {
                    checkedListHelper.addElement(checkedListHelper.getListMaterialPickPending(), delivery.getId());
                } else {
                    checkedListHelper.removeElement(checkedListHelper.getListMaterialPickPending(), delivery.getId());
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Hands out the adapter's own backing list, so changes made through it change what the adapter
     * shows.
     */
    public ArrayList<Delivery> getAllItems() {
        return recyclerObjects;
    }

    /**
     * Maps a request status to its icon: 5 overdue, 4 critical, 3 needed soon, 2 needed. Any other
     * value, such as 1 or 0, falls through to the plain request icon.
     */
    public static int changeImageForPriority(int statusRequest) {
        switch (statusRequest) {
            case 5:
                return R.drawable.ic_priority_overdue;
            case 4:
                return R.drawable.ic_priority_critical;
            case 3:
                return R.drawable.ic_priority_need_soon;
            case 2:
                return R.drawable.ic_priority_need;
        }
        return R.drawable.ic_priority_request;
    }

    private static class ViewHolderMaterialPick extends RecyclerView.ViewHolder {
        ImageView iconPriority;
        CheckBox checkBox;
        public TextView textViewPartNumber;
        TextView textViewPartFromLocation;
        TextView textViewDeliveryNumber;


        ViewHolderMaterialPick(View itemView) {
            super(itemView);
            iconPriority = itemView.findViewById(R.id.imageViewPriority);
            checkBox = itemView.findViewById(R.id.checkboxPartRoute);
            textViewPartNumber = itemView.findViewById(R.id.textViewPartNumber);
            textViewPartFromLocation = itemView.findViewById(R.id.textViewFromLocation);
            textViewDeliveryNumber = itemView.findViewById(R.id.pickDeliveryNumber);
        }
    }
}
