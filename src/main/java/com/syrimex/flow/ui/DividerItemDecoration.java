package com.syrimex.flow.ui;

import android.content.Context;

/**
 * Divider between the rows of a list: orientation 1 is vertical (rows stacked), 0 horizontal. The
 * line is the theme's listDivider, as androidx draws it.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
