/*
 * Base adapter that keeps its rows in recyclerObjects, with helpers that add items at the front or
 * the end, replace one, and take one out with an undo. One pending removal is kept in
 * positionForRemove and itemToRemove, so an undo reinserts the last item removed. Subclasses
 * inflate and fill rows; calling this onBindViewHolder from theirs adds a tap that reports the
 * position and the item to the listener.
 */
package com.syrimex.flow.ui.adapter;

import android.view.View;
import android.view.animation.Animation;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerView<T, VHG extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VHG> {

    protected int lastPosition = -1;
    protected Animation animation;


    protected RecyclerListener<T> listener;

    /**
     * Index and item of the last removal. A second removal overwrites them, so only the latest one
     * can be undone.
     */
    protected int positionForRemove;
    protected T itemToRemove;

    protected ArrayList<T> recyclerObjects;


    public BaseRecyclerView() {
        recyclerObjects = new ArrayList<>();
    }

    public int getPositionForRemove() {
        return positionForRemove;
    }

    //Get lenght of list
    @Override
    public int getItemCount() {
        if (recyclerObjects == null) {
            return 0;
        }

        return recyclerObjects.size();
    }

    @Override
    public void onBindViewHolder(final VHG holder, final int position) {
        // The position and the item are captured at bind time and reported as they were then when
        // the row is tapped.
        final T object = recyclerObjects.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onObjectSelectListener(position, object); //return this position item
            }
        });
    }

    /**
     * Requires a non-empty list; on an empty one, get(-1) throws IndexOutOfBoundsException.
     */
    public T getLastItem() {
        return recyclerObjects.get(recyclerObjects.size() - 1);
    }

    @Override
    public void onViewDetachedFromWindow(VHG holder) {
        super.onViewDetachedFromWindow(holder);
        holder.itemView.clearAnimation();
    }

    public void setListener(RecyclerListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Each item goes to the front, so the batch ends up reversed: adding [a, b, c] shows c, b, a
     * above the existing rows.
     */
    public void addObjects(List<T> objects) {
        for (T object : objects) {
            addObject(object);
        }
    }

    public void addNormalObjects(List<T> objects) {
        for (T object : objects) {
            addNormalObject(object);
        }
    }

    public void addObject(T object) {
        recyclerObjects.add(0, object);
        notifyItemInserted(0);
        notifyDataSetChanged();
    }

    public void addNormalObject(T object) {
        recyclerObjects.add(object);
        notifyItemInserted(getItemCount() - 1);
        notifyDataSetChanged();
    }

    /**
     * position must be in range; the removed item is kept for undoRemove.
     */
    public void setReadyForRemove(int position) {
        positionForRemove = position;
        itemToRemove = recyclerObjects.remove(positionForRemove);
        notifyDataSetChanged();
    }

    /**
     * Call only after a removal. It reinserts at the same index, which must still be within the
     * list size.
     */
    public void undoRemove() {
        recyclerObjects.add(positionForRemove, itemToRemove);
        notifyDataSetChanged();
    }

    public void setReadyForRemoveWithAnimation(int position) {
        positionForRemove = position;
        itemToRemove = recyclerObjects.remove(positionForRemove);
        notifyItemRemoved(positionForRemove);
        notifyItemRangeChanged(position, recyclerObjects.size());
        notifyDataSetChanged();
    }

    public void undoRemoveWithAnimation() {
        recyclerObjects.add(positionForRemove, itemToRemove);
        notifyItemInserted(positionForRemove);
    }

    public void clear() {
        lastPosition = -1;
        recyclerObjects.clear();
        notifyDataSetChanged();
    }


    public void updateItem(T object, int position) {
        recyclerObjects.set(position, object);
        notifyItemChanged(position);
    }

    public T getItemToRemove() {
        return itemToRemove;
    }

    public static class VH extends RecyclerView.ViewHolder {
        public VH(View itemView) {
            super(itemView);
        }
    }

    public interface RecyclerListener<T> {
        void onObjectSelectListener(int position, T object);
    }

}
