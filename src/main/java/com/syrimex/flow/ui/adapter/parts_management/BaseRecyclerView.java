/*
 * Generic RecyclerView adapter base that keeps rows of type T in one list and leaves view
 * inflation to subclasses. Binding wires each row's click to an optional RecyclerListener. Each
 * list mutator pairs its change with the matching notify call. setAnimation plays an entry
 * animation only for a position above any animated so far; lastPosition tracks that position until
 * clear() resets it.
 */
package com.syrimex.flow.ui.adapter.parts_management;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerView<T, VHG extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VHG> {

    public static class VH extends RecyclerView.ViewHolder {
        public VH(View itemView) {
            super(itemView);
        }
    }


    public interface RecyclerListener<T> {
        void onObjectSelectListener(int position, T object);
    }

    /**
     * Highest position already animated by setAnimation; -1 means none yet, so row 0 is the first
     * to animate.
     */
    protected int lastPosition = -1;
    protected T itemToRemove;
    protected int positionForRemove;

    public int getPositionForRemove() {
        return positionForRemove;
    }

    protected RecyclerListener<T> listener;
    protected ArrayList<T> recyclerObjects;

    public BaseRecyclerView() {
        recyclerObjects = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return recyclerObjects == null ? 0 : recyclerObjects.size();
    }

    @Override
    public void onBindViewHolder(final VHG holder, final int position) {

        // The position and object are captured at bind time and handed to the listener on click;
        // with no listener set, a click does nothing.
        final T object = recyclerObjects.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onObjectSelectListener(position, object);
                }
            }
        });
    }

    @Override
    public void onViewDetachedFromWindow(VHG holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any entry animation still running so the view is not reused mid-animation when it
        // is recycled.
        holder.itemView.clearAnimation();
    }

    public void setListener(RecyclerListener<T> listener) {
        this.listener = listener;
    }

    public void addObjects(List<T> objects) {
        for (T object : objects) {
            this.recyclerObjects.add(object);
            // Each appended item gets its own insert notification at the index it now occupies at
            // the tail.
            notifyItemInserted(getItemCount() - 1);
        }
    }

    public void addObject(T object) {
        this.recyclerObjects.add(0, object);
        notifyItemInserted(0);
    }

    public void removeLast() {
        if (getItemCount() > 0) {
            this.recyclerObjects.remove(getItemCount() - 1);
            // The count has already shrunk by one, so getItemCount() now equals the index the
            // removed item held: with 5 items, index 4 is removed and 4 is notified.
            notifyItemRemoved(getItemCount());
        }
    }

    public void addNormalObject(T object) {
        recyclerObjects.add(object);
        notifyItemInserted(getItemCount() - 1);
    }

    public void setNormalObjects(List<T> objects) {
        recyclerObjects.clear();
        recyclerObjects.addAll(objects);
        notifyDataSetChanged();
    }

    public void clear() {
        lastPosition = -1;
        recyclerObjects.clear();
        notifyDataSetChanged();
    }

    public void updateItem(T item, int position) {
        recyclerObjects.set(position, item);
        notifyItemChanged(position);
    }

    public T getItemToRemove() {
        return itemToRemove;
    }

    public List<T> getItems() {
        // Returns the backing list itself, so changes made through it send no notify call.
        return this.recyclerObjects;
    }


    public void setAnimation(View viewToAnimate, int position, int animationToUse) {
        // Only rows past the highest animated one animate, so scrolling back up to row 3 after
        // reaching row 10 plays nothing.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(viewToAnimate.getContext(), animationToUse);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

}
