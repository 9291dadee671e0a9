package com.syrimex.flow.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.syrimex.flow.R;
import com.syrimex.flow.model.Alert;

/**
 * Lists alerts with a checkbox. It does not call super.onBindViewHolder, so a tap only toggles the
 * selection and the RecyclerListener is never called.
 */
public class AlertAdapter extends BaseRecyclerView<Alert, AlertAdapter.ViewHolderAlert> {

    //holder
    public static class ViewHolderAlert extends RecyclerView.ViewHolder {
        public CheckBox checkBox;

        public ViewHolderAlert(View v) {
            super(v);
            checkBox = v.findViewById(R.id.checkboxAlert);
        }
    }

    @Override
    public AlertAdapter.ViewHolderAlert onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_alert_message, parent, false);
        return new AlertAdapter.ViewHolderAlert(view);
    }

    @Override
    public void onBindViewHolder(final AlertAdapter.ViewHolderAlert holder, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's position is read at the tap, as rows moved by an insert or removal
                // keep the position they were bound at. The row is redrawn so the checkbox follows
                // the model.
                int current = holder.getAdapterPosition();
                if (current == RecyclerView.NO_POSITION) return;
                recyclerObjects.get(current).setSelected(!recyclerObjects.get(current).isSelected());
                notifyItemChanged(current);
            }
        });

        // This is set on every bind because holders are recycled and would otherwise keep an
        // earlier row's state.
        holder.checkBox.setChecked(recyclerObjects.get(holder.getAdapterPosition()).isSelected());
    }
}
