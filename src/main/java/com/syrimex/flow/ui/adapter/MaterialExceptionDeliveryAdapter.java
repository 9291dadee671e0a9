/*
 * Shows deliveries as checkbox rows whose checked state comes from each Delivery's selected flag,
 * not from the CheckBox's own state. Tapping a row flips that flag and asks for that row to be
 * rebound. checkAll sets every flag at once and redraws the whole list, so the checkbox always
 * follows the model.
 */
package com.syrimex.flow.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.syrimex.flow.R;
import com.syrimex.flow.model.Delivery;

public class MaterialExceptionDeliveryAdapter extends BaseRecyclerView<Delivery, MaterialExceptionDeliveryAdapter.ViewHolderMaterialExceptionDelivery> {

    @Override
    public void onBindViewHolder(ViewHolderMaterialExceptionDelivery holder, int position) {
        final Delivery delivery = recyclerObjects.get(position);
        // Flipping the flag alone would leave the row stale; notifyItemChanged makes the adapter
        // rebind it so the checkbox picks up the new value.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerObjects.get(position).setSelected(!recyclerObjects.get(position).isSelected());
                notifyItemChanged(position);
            }
        });
        holder.checkBox.setChecked(recyclerObjects.get(holder.getAdapterPosition()).isSelected());
    }

    @Override
    public ViewHolderMaterialExceptionDelivery onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_material_exception_delivery, parent, false);
        return new ViewHolderMaterialExceptionDelivery(v);
    }

    public void checkAll(boolean selected){
        for (Delivery delivery : recyclerObjects)
        {
            delivery.setSelected(selected);
        }
        // A full refresh is used because every row's flag may have changed.
        notifyDataSetChanged();
    }

    public static class ViewHolderMaterialExceptionDelivery extends RecyclerView.ViewHolder {
        public CheckBox checkBox;

        public ViewHolderMaterialExceptionDelivery(View itemView) {
            super(itemView);

            checkBox = itemView.findViewById(R.id.checkboxMaterialDeliveryException);
        }
    }
}
