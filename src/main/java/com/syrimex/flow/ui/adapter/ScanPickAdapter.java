/*
 * Shows the deliveries queued in a scan-to-pick list, each with a priority icon, part number and
 * from and to locations. The only interaction is a cancel icon on each row. It hands the row
 * position and delivery to the base class listener and leaves any removal to that listener.
 */
package com.syrimex.flow.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrimex.flow.R;
import com.syrimex.flow.model.Delivery;

public class ScanPickAdapter extends BaseRecyclerView<Delivery, ScanPickAdapter.ViewHolderScanPick> {

    @Override
    public void onBindViewHolder(ViewHolderScanPick holder, final int position) {
        final Delivery delivery = recyclerObjects.get(holder.getAdapterPosition());
        // The icon comes from this class's own status mapping, which matches the one in
        // PickAdapter.
        holder.imageViewPriority.setImageResource(changeImageForPriority(delivery.getStatusRequest()));
        holder.tvPartNumber.setText(delivery.getPartNumber());
        holder.tvFromLocation.setText(delivery.getFromLocation());
        holder.tvToLocation.setText(delivery.getToLocation());


        holder.imageViewScanPickCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes the cancel icon do nothing.
                if (listener != null) {
                    listener.onObjectSelectListener(position, recyclerObjects.get(position));
                }
            }
        });
    }

    @Override
    public ViewHolderScanPick onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scan_to_pick, parent, false);
        return new ViewHolderScanPick(view);
    }

    /**
     * Statuses 5 to 2 pick the overdue, critical, needed soon and needed icons. Every other value,
     * including 1, 0 or negative numbers, gets the request icon.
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

    /**
     * Finds the five row views once, when the row is inflated.
     */
    static class ViewHolderScanPick extends RecyclerView.ViewHolder{

        ImageView imageViewPriority;
        TextView tvPartNumber;
        TextView tvFromLocation;
        TextView tvToLocation;
        ImageView imageViewScanPickCancel;

        ViewHolderScanPick(View view){
            super(view);

            imageViewPriority = view.findViewById(R.id.imageViewPriority);
            tvPartNumber = view.findViewById(R.id.textViewPartNumber);
            tvFromLocation = view.findViewById(R.id.textViewFromLocation);
            tvToLocation = view.findViewById(R.id.textViewToLocation);
            imageViewScanPickCancel = view.findViewById(R.id.imageViewScanPickCancel);
        }
    }
}
