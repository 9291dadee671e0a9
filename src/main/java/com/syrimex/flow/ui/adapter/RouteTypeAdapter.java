/*
 * Spinner adapter that shows each RouteType by its name in the spinner_item layout, both in the
 * closed spinner and in its drop-down list. Both views are inflated fresh on every call instead of
 * reusing convertView.
 */
package com.syrimex.flow.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syrimex.flow.R;
import com.syrimex.flow.model.RouteType;

import java.util.List;

public class RouteTypeAdapter extends ArrayAdapter<RouteType> {

    private Activity activity;
    public static final int resource = R.layout.spinner_item;

    public RouteTypeAdapter(Activity activity, List<RouteType> list) {
        super(activity, R.layout.spinner_item, list);
        this.activity = activity;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = activity.getLayoutInflater().inflate(R.layout.spinner_item, parent, false);
        TextView textSpinner = view.findViewById(R.id.textViewSpinner);
        // getItem reads from the list given to the constructor, and the item's name becomes the
        // row text.
        textSpinner.setText(getItem(position).getName());
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated without a parent, so the layout's own root layout parameters are not applied.
        View view = activity.getLayoutInflater().inflate(R.layout.spinner_item, null);
        TextView textSpinner = view.findViewById(R.id.textViewSpinner);
        textSpinner.setText(getItem(position).getName());
        return view;
    }
}
