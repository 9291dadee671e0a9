/*
 * Lists Exception models with their name. When delivery quantity applies, the row shows the
 * quantity; otherwise it shows the "no" string resource.
 */
package com.syrimex.flow.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrimex.flow.R;
import com.syrimex.flow.model.Exception;

/**
 * Exception in this file is the model class, because its single-type import shadows
 * java.lang.Exception.
 */
public class ExceptionAdapter extends BaseRecyclerView<Exception, ExceptionAdapter.ViewHolderException> {
    private Context context;

    public ExceptionAdapter(Context context) {
        this.context = context;
    }

    //holder
    public static class ViewHolderException extends RecyclerView.ViewHolder {
        public TextView textViewDeliveredQuantity, textViewName;

        ViewHolderException(View v) {
            super(v);
            textViewDeliveredQuantity = v.findViewById(R.id.textViewDeliveredQuantity);
            textViewName = v.findViewById(R.id.textViewExceptionName);
        }
    }


    @Override
    public ViewHolderException onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exception, parent, false);
        return new ViewHolderException(view);
    }

    @Override
    public void onBindViewHolder(ViewHolderException holder, int position) {
        // Installs the base tap handler, which reports the position and the item to the listener.
        super.onBindViewHolder(holder, position);

        Exception exception = recyclerObjects.get(position);

        holder.textViewName.setText(exception.getName());
        // getDeliveryQuantity false shows the "no" string; true shows getQuantity() as text, so 3
        // becomes "3".
        if (!exception.getDeliveryQuantity()) {
            holder.textViewDeliveredQuantity.setText(R.string.no);
        } else {
            holder.textViewDeliveredQuantity.setText(exception.getQuantity().toString());
        }


    }



}
