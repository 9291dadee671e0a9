/*
 * Fills item_home rows with each HomeItem's text and image resources; tap reporting comes from
 * BaseRecyclerView's onBindViewHolder.
 */
package com.syrimex.flow.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrimex.flow.R;
import com.syrimex.flow.model.HomeItem;

public class HomeAdapter extends BaseRecyclerView<HomeItem, HomeAdapter.ViewHolderHome> {

    public static class ViewHolderHome extends RecyclerView.ViewHolder {
        /**
         * These private fields are still reachable from the adapter, because an enclosing class
         * may access its nested class's private members.
         */
        private TextView textViewName;
        private ImageView imageViewHome;

        public ViewHolderHome(View v) {
            super(v);
            textViewName = v.findViewById(R.id.textViewHomeName);
            imageViewHome = v.findViewById(R.id.imageViewHome);
        }

    }

    @Override
    public HomeAdapter.ViewHolderHome onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home, parent, false);
        return new HomeAdapter.ViewHolderHome(view);
    }

    @Override
    public void onBindViewHolder(final HomeAdapter.ViewHolderHome holder, final int position) {
        // Keeps the row tappable: the base call sets the click listener that forwards the bound
        // position and item to the RecyclerListener.
        super.onBindViewHolder(holder, position);
        HomeItem home = recyclerObjects.get(position);
        holder.textViewName.setText(home.getResString());
        holder.imageViewHome.setImageResource(home.getResImage());
    }

}
