/*
 * A base for list screens. From the given root view it wires a RecyclerView with a
 * swipe-to-refresh spinner, an empty-state view and a Snackbar anchor, then sets up the toolbar
 * through inflateMenu. Subclasses call initializeRecycler first, because the other view helpers
 * here use the views it stores.
 */
package com.syrimex.flow.ui.fragment;

import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.syrimex.flow.R;
import com.syrimex.flow.ui.DividerItemDecoration;
import com.syrimex.flow.ui.RecyclerScrollDetector;
import com.syrimex.flow.ui.custom.BottomView;

public class BaseRecyclerFragment extends BaseMainContainerFragment {

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected View emptyView;
    protected BottomView bottomView;
    protected RecyclerScrollDetector scrollDetector;
    protected CheckBox checkBoxAll;
    private DividerItemDecoration dividerItemDecoration;
    private CoordinatorLayout coordinatorLayoutSnackbar;

    /**
     * columns is unboxed, so it must not be null. A value above one gives a grid, and anything
     * else gives a single-column list; GridLayoutManager extends LinearLayoutManager, so both fit
     * the field.
     */
    protected void initializeRecycler(View root, Integer columns, boolean fixedSize) {
        swipeRefreshLayout = root.findViewById(R.id.swipeContainer);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);
        emptyView = root.findViewById(R.id.empty_view);
        recyclerView = root.findViewById(R.id.recyclerViewList);
        coordinatorLayoutSnackbar = root.findViewById(R.id.coodinatorLayoutSnackbar);
        if (fixedSize) {
            recyclerView.setHasFixedSize(true);
        }
        if (columns > 1) {
            layoutManager = new GridLayoutManager(getContext(), columns);
        } else {
            layoutManager = new LinearLayoutManager(getContext());
        }

        recyclerView.setLayoutManager(layoutManager);
        inflateMenu();
    }

    /**
     * The decoration is built once. Later calls remove it before adding it back, so repeated calls
     * leave only one copy of it on the list.
     */
    protected void setDecorator() {
        if (dividerItemDecoration == null) {
            dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        } else {
            recyclerView.removeItemDecoration(dividerItemDecoration);
        }
        recyclerView.addItemDecoration(dividerItemDecoration);
    }

    /**
     * Screen diagonal in inches from pixel counts divided by dpi. For 1080×1920 at 480 dpi that is
     * 2.25 and 4.0 inches, and √21.06 ≈ 4.59.
     */
    public float getDeviceInches() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float yInches = metrics.heightPixels / metrics.ydpi;
        float xInches = metrics.widthPixels / metrics.xdpi;
        return (float) Math.sqrt(xInches * xInches + yInches * yInches);
    }

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Drives the pull-to-refresh spinner, which also serves as the loading indicator.
     */
    protected void showProgress(boolean show) {
        swipeRefreshLayout.setRefreshing(show);
    }

    protected void showEmptyView(boolean show) {
        if (show) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    protected void hideEmptyView() {
        showEmptyView(false);
    }

    /**
     * Sets the message and picture first, then makes the view visible.
     */
    protected void showEmptyViewWithUI(int image, int message) {
        ((TextView) emptyView.findViewById(R.id.textViewEmptyView)).setText(message);
        ((ImageView) emptyView.findViewById(R.id.imageViewEmptyView)).setImageResource(image);
        showEmptyView(true);
    }

    /**
     * Uses the coordinator layout found in initializeRecycler as the Snackbar anchor.
     */
    protected void showNoItemsSelected() {
        Snackbar.make(coordinatorLayoutSnackbar, R.string.please_selected_delivery, Snackbar.LENGTH_SHORT)
                .setAction("Action", null)
                .show();
    }

    protected void showMessageOnSnackBarWithoutActionShort(String message) {
        Snackbar.make(coordinatorLayoutSnackbar, message, Snackbar.LENGTH_SHORT)
                .setAction("Action", null)
                .show();
    }

    /**
     * Null until initializeRecycler has run.
     */
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
}
