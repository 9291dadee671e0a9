/*
 * Lists DeliveryException rows with a checkbox, part number, quantity, source location, reporting
 * user and a priority icon. A tap flips the item's selected flag, redraws that row and passes the
 * item to the listener. checkAll sets every item and adds or removes each ID in
 * CheckedListHelper's pending pick-exception list. Its priority map follows DeliveryAdapter's but
 * returns the icons without the "taken" suffix.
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
import com.syrimex.flow.model.DeliveryException;

import java.util.List;

public class MaterialExceptionAdapter extends BaseRecyclerView<DeliveryException, MaterialExceptionAdapter.ViewHolderMaterialException> {

    /**
     * Receives the pick-exception IDs from checkAll.
     */
    private CheckedListHelper checkedListHelper = CheckedListHelper.getInstance();

    //holder
    static class ViewHolderMaterialException extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        ImageView iconPriority;
        TextView textViewPartNumber, textViewQuantity, textViewFromLocation, textViewUser;

        ViewHolderMaterialException(View v) {
            super(v);
            checkBox = v.findViewById(R.id.checkboxPartRoute);
            iconPriority = v.findViewById(R.id.imageViewPriority);
            textViewPartNumber = v.findViewById(R.id.textViewPartNumber);
            textViewQuantity = v.findViewById(R.id.textViewQuantity);
            textViewFromLocation = v.findViewById(R.id.textViewFromLocation);
            textViewUser = v.findViewById(R.id.textViewUser);
        }
    }

    @Override
    public ViewHolderMaterialException onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_material_exception, parent, false);
        return new ViewHolderMaterialException(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolderMaterialException holder, final int position) {
        // The item is read at the holder's adapter position, while the tap handler below uses the
        // position passed to this bind.
        DeliveryException item = recyclerObjects.get(holder.getAdapterPosition());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the model flag changes on a tap; CheckedListHelper is updated only by
                // checkAll.
                recyclerObjects.get(position).setSelected(!recyclerObjects.get(position).isSelected());
                notifyItemChanged(position);

                // Called without a null check, so setListener must come before any tap.
                listener.onObjectSelectListener(position, recyclerObjects.get(position));
            }
        });

        // Reset on each bind because holders are recycled; the checkbox follows the model flag.
        holder.checkBox.setChecked(recyclerObjects.get(holder.getAdapterPosition()).isSelected());

        holder.textViewPartNumber.setText(item.getPartNumber());
        // getQuantity() is shown through toString, so the value must be non-null.
        holder.textViewQuantity.setText(item.getQuantity().toString());
        holder.iconPriority.setImageResource(changeImageForPriority(item.getPriority()));
        holder.textViewFromLocation.setText(item.getFromLocation());
        holder.textViewUser.setText(item.getExceptionByUserId());

    }



    /**
     * true adds each ID to the pending list and false removes each one; then every row is redrawn.
     */
    public void checkAll(boolean status) {
        for (DeliveryException deliveryException : recyclerObjects) {
            deliveryException.setSelected(status);
            if (status) {
                checkedListHelper.addElement(checkedListHelper.getListMaterialPickExceptionPending(), deliveryException.getId());
            } else {
                checkedListHelper.removeElement(checkedListHelper.getListMaterialPickExceptionPending(), deliveryException.getId());
            }

        }
        notifyDataSetChanged();
    }

    /**
     * The live backing list; edits made through it skip change notifications.
     */
    public List<DeliveryException> getAllItems() {
        return recyclerObjects;
    }

    /**
     * An instance method, unlike DeliveryAdapter's static one. Example: priority 3 gives
     * ic_priority_need_soon, and values outside 2 to 5 give ic_priority_request.
     */
    public int changeImageForPriority(int idPriority) {
        switch (idPriority) {
            case 2:
                return R.drawable.ic_priority_need;
            case 3:
                return R.drawable.ic_priority_need_soon;
            case 4:
                return R.drawable.ic_priority_critical;
            case 5:
                return R.drawable.ic_priority_overdue;
            default:
                return R.drawable.ic_priority_request;
        }
    }

}
