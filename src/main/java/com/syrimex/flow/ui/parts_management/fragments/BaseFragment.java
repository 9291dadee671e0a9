/*
 * Shared base for the parts-management fragments. It connects a subclass's inflated rootView to a
 * list, a swipe-to-refresh layout and an empty view, and adds a blocking progress dialog,
 * screen-size and orientation checks, keyboard hiding, and snackbar and toast helpers. A subclass
 * must set rootView before calling either recycler setup method, because both look up their views
 * in it. This class is its own refresh listener, so subclasses override onRefresh to reload. The
 * progress dialog is created once and reused across show and hide calls.
 */
package com.syrimex.flow.ui.parts_management.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.syrimex.flow.R;
import com.syrimex.flow.instrumentation.ToastHelper;
import com.syrimex.flow.logs.LOGH;

public class BaseFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Layout inflated by the subclass; every lookup here searches it, so it must be set first.
     */
    protected View rootView;

    protected View emptyView;

    protected RecyclerView recyclerView;

    protected SwipeRefreshLayout swipeRefreshLayout;

    protected LinearLayoutManager layoutManager;

    protected AlertDialog progressDialog;


    /**
     * The swipe layout is optional: without an R.id.swipe_refresh view the field stays null and no
     * listener is attached.
     */
    protected void initializeSwipeRefresh() {
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(this);
        }
    }

    /**
     * A count above 1 gives a grid with that many equal columns, and 1 or less gives a vertical
     * list. The grid fits the LinearLayoutManager field because GridLayoutManager extends it. The
     * list must exist under android.R.id.list.
     */
    protected void initializeRecycler(final Integer columnsView) {
        initializeSwipeRefresh();
        emptyView = rootView.findViewById(R.id.empty_view);
        recyclerView = rootView.findViewById(android.R.id.list);
        recyclerView.setHasFixedSize(true);

        if (columnsView > 1) {
            layoutManager = new GridLayoutManager(getContext(), columnsView);
        } else {
            layoutManager = new LinearLayoutManager(getContext());
        }
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Builds a 100-span grid where the first cell of each row is narrow and the other cells share
     * the rest. Example, portrait with 3 columns: positions 0, 3 and 6 take 8 spans and the others
     * take (100 - 8) / 2 = 46 each. In landscape the first cell takes 4 and the others 48. Integer
     * division can leave a row short, such as 8 + 3 × 30 = 98 for 4 portrait columns.
     */
    protected void initializeCustomRecycler(final Integer columnsView) {
        initializeSwipeRefresh();
        int numberColumns = isLandscape() ? 4 : 8;

        emptyView = rootView.findViewById(R.id.empty_view);
        recyclerView = rootView.findViewById(android.R.id.list);
        recyclerView.setHasFixedSize(true);

        if (columnsView > 1) {
            GridLayoutManager customLayoutManager = new GridLayoutManager(getContext(), 100);
            customLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position % columnsView == 0) {
                        return numberColumns;
                    } else {
                        return (100 - numberColumns) / (columnsView - 1);
                    }
                }
            });
            layoutManager = customLayoutManager;
        } else {
            layoutManager = new LinearLayoutManager(getContext());
        }
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Shows exactly one of the empty view and the list. Both must first have been found by a
     * recycler setup call.
     */
    protected void showEmptyView(boolean show) {
        if (show) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The message is written only when the dialog goes from hidden to shown, and only after
     * show(), once the dialog's views exist. A call while the dialog is already showing changes
     * nothing. A null message leaves the layout's own text.
     */
    protected void showProgressDialog(String message) {
        if (progressDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setView(R.layout.dialog_progress);
            builder.setCancelable(false);
            progressDialog = builder.create();
        }

        if (!progressDialog.isShowing()) {
            progressDialog.show();

            TextView tvMessage = progressDialog.findViewById(R.id.tv_message);
            if (tvMessage != null && message != null) {
                tvMessage.setText(message);
            }
        }
    }

    protected void showProgressDialog() {
        showProgressDialog(null);
    }

    protected void updateProgressDialogMessage(String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            TextView tvMessage = progressDialog.findViewById(R.id.tv_message);
            if (tvMessage != null && message != null) {
                tvMessage.setText(message);
            }
        }
    }

    /**
     * The dismiss is skipped once the fragment is no longer added to its activity.
     */
    protected void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing() && isAdded()) {
            progressDialog.dismiss();
        }
    }

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isLowDensity() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        LOGH.d("BaseActivity", "Density:" + metrics.density + " DensityDPI:" + metrics.densityDpi);

        return metrics.densityDpi <= 340;
    }

    /**
     * Any diagonal under 6 inches counts as a phone. Example: 1080 × 1920 pixels at 400 dpi is 2.7
     * by 4.8 inches, a diagonal of about 5.5, so a phone.
     */
    public boolean isPhone() {
        return !(getDeviceInches() >= 6);
    }

    /**
     * Divides the pixel count on each axis by that axis's dots per inch and combines the two by
     * Pythagoras. Needs the fragment to be attached to an activity.
     */
    public float getDeviceInches() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        float yInches = metrics.heightPixels / metrics.ydpi;
        float xInches = metrics.widthPixels / metrics.xdpi;

        double diagonalInches = Math.sqrt((xInches * xInches) + (yInches * yInches));

        return (float) diagonalInches;
    }

    /**
     * Does nothing when no view holds focus, because the keyboard is hidden from the focused
     * view's window token.
     */
    public void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public void showSnackLongMessageWithAction(int message, int action, View.OnClickListener listener) {
        Snackbar.make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
                .setAction(action, listener)
                .show();
    }

    public void showSnackLongMessage(int message) {
        Snackbar.make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        // Closes the progress dialog so it is not left showing after the fragment goes away. It is
        // dismissed here directly: a removed fragment is no longer added, so hideProgressDialog
        // would skip it.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    protected void showToast(String message) {
        ToastHelper.showToastLong(getActivity(), message);
    }
}
