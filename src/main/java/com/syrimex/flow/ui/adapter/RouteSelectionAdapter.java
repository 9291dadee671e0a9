/*
 * Lists routes for selection, each row showing a name, a total request count, a checkbox bound to
 * the route's selected flag and a small bar chart of request counts by priority. The sixth bar,
 * exception, is whatever part of the total is not in the five priority counts, and all bars are
 * scaled against the largest of the six. Tapping the priority area opens a popup with the exact
 * counts. Row taps flip selection and notify an optional SelectionListener. Callers then read the
 * chosen route ids, split at an index into an assigned block and an unassigned block.
 */
package com.syrimex.flow.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrimex.flow.R;
import com.syrimex.flow.model.Route;

import java.util.ArrayList;
import java.util.List;

public class RouteSelectionAdapter extends BaseRecyclerView<Route, RouteSelectionAdapter.ViewHolderRouteSelection> {

    /**
     * Holds the list built by the most recent getVectorAssiggned or getVectorUnassiggned call;
     * each call replaces it.
     */
    private List<String> routes;
    private SelectionListener selectionListener;

    @Override
    public void onBindViewHolder(final ViewHolderRouteSelection holder, final int position) {
        final Route route = recyclerObjects.get(holder.getAdapterPosition());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told after the flag flips, so it sees the new selection; a null
                // listener means no one is told.
                recyclerObjects.get(position).setSelected(!recyclerObjects.get(position).isSelected());
                if (selectionListener != null) {
                    selectionListener.onSelectChange(recyclerObjects.get(position));
                }
                notifyItemChanged(position);
            }
        });
        // For example, total 20 with overdue 2, critical 3, needed soon 4, needed 5 and requested
        // 1 gives an exception count of 20 - 15 = 5. If the five counts sum above the total, the
        // result is negative.
        Integer exception = route.getTotal().intValue() -
                (route.getOverDue().intValue() + route.getCritical().intValue() + route.getNeededSoon().intValue() +
                        route.getNeeded().intValue() + route.getRequested().intValue());

        holder.checkboxRouteSelection.setChecked(recyclerObjects.get(holder.getAdapterPosition()).isSelected());
        holder.textViewRoute.setText(route.getName());
        holder.textViewRequestByRoute.setText(route.getTotal().toString());
        // The largest of the six counts becomes the full bar height; with the example above that
        // is 5, so a count of 5 fills the bar.
        float MaxValue = Math.max(route.getOverDue().intValue(), Math.max(route.getCritical().intValue(),
                Math.max(route.getNeededSoon().intValue(), Math.max(route.getNeeded().intValue(),
                Math.max(route.getRequested().intValue(), exception.intValue())))));
        // Full bar height is 40 dp turned into pixels, such as 80 px on a screen with density 2.0.
        int size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                40, holder.itemView.getContext().getResources().getDisplayMetrics()));
        float parts;
        ViewGroup.LayoutParams layoutParams;
        // Each bar is its count over the maximum times the full height, so overdue 2 / 5 * 80 px =
        // 32 px. When all counts are zero, 0 / 0f is NaN, which the int cast turns into 0.
        parts = route.getOverDue().intValue() / MaxValue;
        layoutParams = holder.vOverDue.getLayoutParams();
        layoutParams.height = (int) (parts * size);
        // Heights of 4 px or less, including zero and negative ones, are raised to 4 px so every
        // bar stays visible as a sliver.
        if (layoutParams.height <= 4) {
            layoutParams.height = 4;
        }
        holder.vOverDue.setLayoutParams(layoutParams);

        parts = route.getCritical().intValue() / MaxValue;
        layoutParams = holder.vCritical.getLayoutParams();
        layoutParams.height = (int) (parts * size);
        if (layoutParams.height <= 4) {
            layoutParams.height = 4;
        }
        holder.vCritical.setLayoutParams(layoutParams);

        parts = route.getNeededSoon().intValue() / MaxValue;
        layoutParams = holder.vNeededSoon.getLayoutParams();
        layoutParams.height = (int) (parts * size);
        if (layoutParams.height <= 4) {
            layoutParams.height = 4;
        }
        holder.vNeededSoon.setLayoutParams(layoutParams);

        parts = route.getNeeded().intValue() / MaxValue;
        layoutParams = holder.vNeeded.getLayoutParams();
        layoutParams.height = (int) (parts * size);
        if (layoutParams.height <= 4) {
            layoutParams.height = 4;
        }
        holder.vNeeded.setLayoutParams(layoutParams);

        parts = route.getRequested().intValue() / MaxValue;
        layoutParams = holder.vRequested.getLayoutParams();
        layoutParams.height = (int) (parts * size);
        if (layoutParams.height <= 4) {
            layoutParams.height = 4;
        }
        holder.vRequested.setLayoutParams(layoutParams);

        parts = exception.intValue() / MaxValue;
        layoutParams = holder.vException.getLayoutParams();
        layoutParams.height = (int) (parts * size);
        if (layoutParams.height <= 4) {
            layoutParams.height = 4;
        }
        holder.vException.setLayoutParams(layoutParams);
        holder.vPriority.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context mContext = v.getContext();
                // A fresh popup is built on each tap. Being focusable and outside-touchable with a
                // background set lets a touch outside close it, and the transparent drawable keeps
                // the layout's own look.
                View layout = LayoutInflater.from(mContext).inflate(R.layout.include_priority_status, null);
                PopupWindow popupWindow = new PopupWindow(mContext);
                popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setContentView(layout);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                TextView textView = layout.findViewById(R.id.textViewOverDue);
                // These counts are read when the popup opens, from the route captured at bind
                // time.
                textView.setText(route.getOverDue().toString());
                textView = layout.findViewById(R.id.textViewCritical);
                textView.setText(route.getCritical().toString());
                textView = layout.findViewById(R.id.textViewNeededSoon);
                textView.setText(route.getNeededSoon().toString());
                textView = layout.findViewById(R.id.textViewNeeded);
                textView.setText(route.getNeeded().toString());
                textView = layout.findViewById(R.id.textViewRequested);
                textView.setText(route.getRequested().toString());
                textView = layout.findViewById(R.id.textViewException);
                textView.setText(exception.toString());
                // The layout is measured with its counts filled in, before showing, so its width
                // is known. The x offset lines up the popup's right edge with the total label, and
                // the popup sits 5 px below it.
                layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int width = layout.getMeasuredWidth();
                popupWindow.showAsDropDown(holder.textViewRequestByRoute, -width +
                        holder.textViewRequestByRoute.getMeasuredWidth(), 5);
            }
        });
    }

    @Override
    public ViewHolderRouteSelection onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_route_selection, parent, false);

        return new ViewHolderRouteSelection(v);
    }

    /**
     * Treats the first size entries as the assigned block and returns the ids of the selected ones
     * as strings. For example, with size 2 and five routes, only indices 0 and 1 are checked; size
     * must not exceed the list length.
     */
    public List<String> getVectorAssiggned(int size) {
        routes = new ArrayList<>();
        for (int x = 0; x < size; x++) {
            if (recyclerObjects.get(x).isSelected()) {
                routes.add("" + recyclerObjects.get(x).getRouteId());
            }
        }
        return routes;
    }

    /**
     * An empty list counts as not all selected; otherwise a single unselected route is enough to
     * return false.
     */
    public Boolean isAllSelected() {
        if (recyclerObjects.size() == 0) {
            return false;
        }
        for (int x = 0; x < recyclerObjects.size(); x++) {
            if (!recyclerObjects.get(x).isSelected()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets every route's flag to b and redraws all rows so each checkbox follows.
     */
    public void setAssigned(Boolean b) {
        for (int x = 0; x < recyclerObjects.size(); x++) {
            recyclerObjects.get(x).setSelected(b);
        }
        notifyDataSetChanged();
    }

    /**
     * Complement of getVectorAssiggned: it scans from index size to the end, so with size 2 and
     * five routes it checks indices 2 to 4, and the two calls together cover every route once.
     */
    public List<String> getVectorUnassiggned(int size) {
        routes = new ArrayList<>();
        for (int x = size; x < recyclerObjects.size(); x++) {
            if (recyclerObjects.get(x).isSelected()) {
                routes.add("" + recyclerObjects.get(x).getRouteId());
            }
        }
        return routes;
    }

    public SelectionListener getSelectionListener() {
        return selectionListener;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Called from row taps only; setAssigned changes flags without calling it.
     */
    public interface SelectionListener {
        void onSelectChange(Route route);
    }

    static class ViewHolderRouteSelection extends RecyclerView.ViewHolder {

        TextView textViewRoute, textViewRequestByRoute;
        CheckBox checkboxRouteSelection;
        /**
         * vPriority is the tap target for the popup, and the other six views are the bars whose
         * heights are set on each bind.
         */
        View vPriority, vOverDue, vCritical, vNeededSoon, vNeeded, vRequested, vException;

        ViewHolderRouteSelection(View v) {
            super(v);
            textViewRoute = v.findViewById(R.id.textViewRoute);
            textViewRequestByRoute = v.findViewById(R.id.textViewRequestByRoute);
            checkboxRouteSelection = v.findViewById(R.id.checkboxRouteSelection);
            vPriority = v.findViewById(R.id.vPriority);
            vOverDue = v.findViewById(R.id.vOverDue);
            vCritical = v.findViewById(R.id.vCritical);
            vNeededSoon = v.findViewById(R.id.vNeededSoon);
            vNeeded = v.findViewById(R.id.vNeeded);
            vRequested = v.findViewById(R.id.vRequested);
            vException = v.findViewById(R.id.vException);
        }
    }
}
