/*
 * Lists Delivery rows with a checkbox, part number, destination and a priority icon chosen from
 * the request status. A tap flips the item's selected flag, redraws the row and passes the item to
 * the listener. checkAll sets the flag on every item and adds or removes each ID in
 * CheckedListHelper's pending-delivery list. The checkbox is drawn from the model's flag on each
 * bind.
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

import java.util.List;

public class DeliveryAdapter extends BaseRecyclerView<Delivery, DeliveryAdapter.ViewHolderMaterialDelivery> {

    /**
     * Obtained from CheckedListHelper.getInstance(); checkAll writes the pending-delivery IDs into
     * it.
     */
    private CheckedListHelper checkedListHelper = CheckedListHelper.getInstance();

    //holder
    public static class ViewHolderMaterialDelivery extends RecyclerView.ViewHolder {
        public ImageView iconPriority;
        public CheckBox checkBox;
        public TextView textViewPartNumber, textViewPartToLocation;

        public ViewHolderMaterialDelivery(View v) {
            super(v);
            iconPriority = v.findViewById(R.id.imageViewPriority);
            checkBox = v.findViewById(R.id.checkboxPartRoute);
            textViewPartNumber = v.findViewById(R.id.textViewPartNumber);
            textViewPartToLocation = v.findViewById(R.id.textViewFromLocation);
        }
    }

    @Override
    public ViewHolderMaterialDelivery onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_delivery, parent, false);
        return new ViewHolderMaterialDelivery(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolderMaterialDelivery holder, final int position) {
        Delivery delivery = recyclerObjects.get(holder.getAdapterPosition());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's position when tapped, not when bound: inserts above it move it.
                int position = holder.getAdapterPosition();
                // Only the model flag changes here; a tap does not touch the CheckedListHelper
                // list.
                recyclerObjects.get(position).setSelected(!recyclerObjects.get(position).isSelected());
                notifyItemChanged(position);

                // listener is called without a null check, so setListener must run before the
                // first tap.
                listener.onObjectSelectListener(position, recyclerObjects.get(position));
            }
        });

        // Set on every bind because holders are reused; without it, a recycled row would show the
        // previous item's state.
        holder.checkBox.setChecked(recyclerObjects.get(holder.getAdapterPosition()).isSelected());
        holder.textViewPartNumber.setText(delivery.getPartNumber());
        holder.textViewPartToLocation.setText(delivery.getToLocation());
        holder.iconPriority.setImageResource(changeImageForPriority(delivery.getStatusRequest()));

    }

    /**
     * status true adds every ID to the pending list and false removes every one; the whole list is
     * then redrawn.
     */
    public void checkAll(boolean status) {
        for (Delivery delivery : recyclerObjects) {
            delivery.setSelected(status);
            if (status) {
                checkedListHelper.addElement(checkedListHelper.getListMaterialDeliveryPending(), delivery.getId());
            } else {
                checkedListHelper.removeElement(checkedListHelper.getListMaterialDeliveryPending(), delivery.getId());
            }

        }
        notifyDataSetChanged();
    }

    public Delivery getItem(int position) {
        return recyclerObjects.get(position);
    }

    /**
     * Returns the backing list itself; changing it does not notify the RecyclerView.
     */
    public List<Delivery> getAllItems() {
        return recyclerObjects;
    }

    /**
     * Static, so it needs no adapter instance. Example: 4 gives the critical icon, and any value
     * outside 2 to 5, such as 0 or 1, gives the request icon.
     */
    public static int changeImageForPriority(int idPriority) {
        switch (idPriority) {
            case 2:
                return R.drawable.ic_priority_need_taken;
            case 3:
                return R.drawable.ic_priority_need_soon_taken;
            case 4:
                return R.drawable.ic_priority_critical_taken;
            case 5:
                return R.drawable.ic_priority_overdue_taken;
            default:
                return R.drawable.ic_priority_request_taken;
        }
    }

}
