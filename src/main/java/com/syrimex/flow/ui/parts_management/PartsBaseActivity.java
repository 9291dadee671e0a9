package com.syrimex.flow.ui.parts_management;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.syrimex.flow.R;
import com.syrimex.flow.logs.LOGH;

/**
 * Base activity class for Parts application
 **/
public class PartsBaseActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    protected AlertDialog progressDialog;
    protected LinearLayoutManager layoutManager;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;
    protected View emptyView;

    /**
     * Called when the pull to refresh is called.
     */
    @Override
    public void onRefresh() {

    }

    /**
     * Initializes the pull to refresh
     */
    protected void initializeSwipeRefresh() {
        // The swipe_refresh view is optional; layouts without it simply get no pull-to-refresh.
        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(this);
        }
    }

    /**
     * Initializes the RecyclerView
     *
     * @param columns Integer with the column count value, 1 or less value makes a linear layout
     */
    protected void initializeRecycler(Integer columns) {
        // Calling this also wires pull-to-refresh, so subclasses need not call
        // initializeSwipeRefresh separately.
        initializeSwipeRefresh();
        emptyView = findViewById(R.id.empty_view);
        // The layout must contain a view with android.R.id.list, because the calls below use it
        // without a null check.
        recyclerView = findViewById(android.R.id.list);
        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);
        // use a grid layout manager for several columns, a linear one otherwise
        if (columns > 1) {
            // GridLayoutManager extends LinearLayoutManager, so either kind fits the layoutManager
            // field.
            layoutManager = new GridLayoutManager(this, columns);
        } else {
            layoutManager = new LinearLayoutManager(this);
        }
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Shows or hides the empty view and the RecyclerView
     *
     * @param show boolean th decide to show/hide
     */
    protected void showEmptyView(boolean show) {
        // Requires initializeRecycler to have run and the layout to contain empty_view; otherwise
        // emptyView or recyclerView is null here.
        if (show) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Displays a progress indeterminate dialog
     *
     * @param message String to be displayed in the progress bar
     */
    protected void showProgressDialog(String message) {

        // Built once and reused, so repeated calls never stack dialogs.
        if (this.progressDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(R.layout.dialog_progress);
            // Back and outside taps cannot close it; only hideProgressDialog does.
            builder.setCancelable(false);
            this.progressDialog = builder.create();
        }

        // If the dialog is already showing, the new message is ignored; use
        // updateProgressDialogMessage for that.
        if (!this.progressDialog.isShowing()) {
            this.progressDialog.show();
            // The dialog's views are only found after show(), so the lookup must stay after it.
            TextView tvMessage = this.progressDialog.findViewById(R.id.tv_message);
            // A null message keeps whatever text the dialog already shows.
            if (tvMessage != null && message != null) {
                tvMessage.setText(message);
            }
        }
    }

    /**
     * Displays a progress indeterminate dialog
     */
    protected void showProgressDialog() {
        showProgressDialog(null);
    }

    /**
     * Dismisses the progress indeterminate dialog
     */
    protected void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // While the activity is finishing, dismiss is not called.
            if (!isFinishing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Called on destroy does the pending required cleanups
     */
    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy so the dialog is closed while the window still exists. It is
        // dismissed here directly: a finished activity is finishing, so hideProgressDialog would
        // skip it.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Check if screen orientation is landscape
     */
    public boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Update the current message on the progress dialog
     * @param message String to display
     */
    protected void updateProgressDialogMessage(String message) {
        // Check if it's not null and is showing
        if (this.progressDialog != null &&
                this.progressDialog.isShowing()) {

            TextView tvMessage = this.progressDialog.findViewById(R.id.tv_message);
            if (tvMessage != null && message != null) {
                tvMessage.setText(message);
            }
        }

    }

    /**
     * Return the density of device
     * @param activity Reference to the activity
     * @return Boolean is low density - true, high density - false
     */
    public boolean isLowDensity(final Activity activity){
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        LOGH.d("BaseActivity","Density:"+metrics.density+" DensityDPI:"+metrics.densityDpi);
        // Threshold on densityDpi: for example, 320 returns true and 420 or 480 return false.
        return metrics.densityDpi <= 340;
    }

    /**
     * Return if the device is a phone
     * @param activity Reference to the activity
     * @return Boolean is device a phone
     */
    public boolean isPhone(final Activity activity){
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Physical size in inches per axis. For example, 1080x1920 at 440 dpi gives 2.45 x 4.36, a
        // diagonal of about 5.0, so it counts as a phone.
        float yinch = metrics.heightPixels / metrics.ydpi;
        float xinch = metrics.widthPixels / metrics.xdpi;
        double diagonalInches = Math.sqrt(xinch * xinch + yinch * yinch);
        // A diagonal of exactly 6.0 inches or more counts as not a phone.
        return !(diagonalInches >= 6.0);
    }

    /**
     * Get device size in inch
     * @return float Inches
     */
    public float getDeviceInches(){
        // Same diagonal formula as isPhone, but measured on this activity's own window.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float yinch = metrics.heightPixels / metrics.ydpi;
        float xinch = metrics.widthPixels / metrics.xdpi;
        double diagonalInches = Math.sqrt(xinch * xinch + yinch * yinch);
        return (float) diagonalInches;
    }

    /**
     * Hide keyboard programmatically
     **/
    public void hideKeyboard() {
        // With no focused view there is no window token to pass, so nothing is hidden.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Display a view on the snack bar view
     *
     * @param message  String to be displayed on the snack bar
     * @param actionName String to be displayed on the action
     * @param listener Listener for the action called when pressed or swiped
     */
    public void showSnackLongMessageWithAction(int message, int actionName, View.OnClickListener listener) {
        // message and actionName are string resource ids. The snackbar anchors to the content
        // root.
        Snackbar.make(findViewById(android.R.id.content), message,
                Snackbar.LENGTH_LONG)
                .setAction(actionName, listener).show();
    }

    /**
     * Display a view on the snack bar view
     *
     * @param message  String to be displayed on the snack bar
     */
    public void showSnackLongMessage(int message) {
        Snackbar.make(findViewById(android.R.id.content), message,
                Snackbar.LENGTH_LONG).show();
    }
}
