package com.syrimex.flow.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;
import com.syrimex.flow.R;
import com.syrimex.flow.instrumentation.LogoutUserInactiveHelper;
import com.syrimex.flow.instrumentation.NetworkHelper;
import com.syrimex.flow.instrumentation.ToastHelper;

/**
 * Shared base for screens: toolbar helpers, toasts, snackbars, fragment replacement and the
 * inactivity logout timer.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Fragments limit on backstack
     */
    private static final int limitFragmentsOnBackStack = 1;

    /**
     * Utility value that store the class name
     */
    protected final String LOG_TAG = this.getClass().getSimpleName();

    /**
     * Current class main fragment
     */
    private Fragment currentFragment = null;
    /**
     * Static, so the count is shared by every activity instance, not kept per screen.
     */
    public static int countBackPressed = 0;
    protected Toolbar toolbar;
    protected ImageView toolbarPrimaryIcon;

    protected LogoutUserInactiveHelper logoutUserInactiveHelper;
    private FragmentManager fragmentManager;

    /**
     * @return true if network connectivity is available
     */
    protected boolean hasNetworkConnectivity() {
        return NetworkHelper.hasNetworkConnection(this);
    }

    /**
     * @param titleStringToolbarID res id to set on toolbar
     */
    protected void setupToolbar(int titleStringToolbarID) {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(titleStringToolbarID);
        setupActionBar();
    }

    /**
     * Set title on toolbar
     *
     * @param titleStringToolbarID res id for title
     */
    protected void setTitleFromResource(int titleStringToolbarID) {
        // Expects a toolbarTitle view inside the toolbar. When the layout has no toolbar, the
        // title is left unset.
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            TextView title = toolbar.findViewById(R.id.toolbarTitle);
            title.setText(titleStringToolbarID);
        }
    }

    /**
     * Display subtitle on toolbar
     *
     * @param subtitle String message
     */
    protected void setSubTitle(String subtitle) {
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // A null or empty subtitle hides the subtitle view. The text is set in both cases.
            if (subtitle != null && !subtitle.isEmpty()) {
                toolbar.findViewById(R.id.textViewToolbarSubtitle).setVisibility(View.VISIBLE);
            } else {
                toolbar.findViewById(R.id.textViewToolbarSubtitle).setVisibility(View.GONE);
            }
            TextView subtitleView = toolbar.findViewById(R.id.textViewToolbarSubtitle);
            subtitleView.setText(subtitle);
        }
    }

    /**
     * Set title on toolbar and show close icon if boolean is true
     *
     * @param titleStringToolbarID res id for title
     * @param showCloseIcon        true to display close icon, false to do not display
     */
    protected void setTitleFromResourceTextOnly(int titleStringToolbarID, boolean showCloseIcon) {
        toolbar = findViewById(R.id.toolbar);
        toolbarPrimaryIcon = toolbar.findViewById(R.id.toolbarPrimaryIcon);
        // The icon starts hidden and is shown with the close drawable only when showCloseIcon is
        // true.
        toolbarPrimaryIcon.setVisibility(View.GONE);
        if (showCloseIcon) {
            toolbarPrimaryIcon.setVisibility(View.VISIBLE);
            toolbarPrimaryIcon.setImageResource(R.drawable.ic_close_black_24dp);
        }

        if (toolbar != null) {
            TextView title = toolbar.findViewById(R.id.toolbarTitle);
            title.setText(titleStringToolbarID);
        }
    }


    /**
     * Set toolbar title, and right icon
     *
     * @param titleStringToolbarID title
     * @param drawableRightID      icon after text, pass 0 to do not use it
     */
    protected void setTitleAndIconFromResource(int titleStringToolbarID, int drawableRightID) {
        toolbar = findViewById(R.id.toolbar);
        toolbarPrimaryIcon = toolbar.findViewById(R.id.toolbarPrimaryIcon);
        if (toolbar != null) {
            TextView title = toolbar.findViewById(R.id.toolbarTitle);
            title.setText(titleStringToolbarID);
            // Passing 0 as drawableRightID leaves the icon with no drawable.
            toolbarPrimaryIcon.setImageResource(drawableRightID);
        }
    }


    /**
     * Show toast message
     * @param stringIdMessage resource id message
     */
    protected void showToast(int stringIdMessage){
      ToastHelper.showToastLong(this,stringIdMessage);
    }

    /**
     * Show toast message
     * @param message non id message
     */
    protected void showToast(String message){
        ToastHelper.showToastLong(this,message);
    }

    /**
     * @param titleToolbar String to set on toolbar
     */
    protected void setupToolbar(String titleToolbar) {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(titleToolbar);
        setupActionBar();
    }


    private void setupActionBar() {
        setSupportActionBar(toolbar);
        // Shows the up arrow. setSupportActionBar must run first, otherwise there is no action bar
        // to configure.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Hide keyboard from current focused view
     */
    protected void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    /**
     * Replace fragment content on container view
     *
     * @param fragment  Fragment to add and replace container
     * @param viewResID view container Id
     */
    protected void changeFrameContent(Fragment fragment, int viewResID) {
        changeFrameContent(fragment, viewResID, false);
    }


    protected void changeFrameContent(Fragment fragment, int container, boolean singleFragment) {
        System.out.println("Change frame content base: " + fragment.getClass().getName());
        if (fragmentManager == null) fragmentManager = getSupportFragmentManager();
        // When the back stack holds more than limitFragmentsOnBackStack (1) entries, all but one
        // are popped. popBackStack is asynchronous, so the count does not drop inside the loop.
        // For example, 3 entries queue 2 pops.
        if (fragmentManager.getBackStackEntryCount() > limitFragmentsOnBackStack) {
            for (int i = 0; i < (fragmentManager.getBackStackEntryCount() - 1); i++) {
                fragmentManager.popBackStack();
            }
        }
        // With singleFragment, the replace goes on the back stack under the fragment's simple
        // class name and the back-press count resets. Without it, the replace adds no back stack
        // entry.
        if (singleFragment) {
            countBackPressed = 0;
            fragmentManager.beginTransaction().replace(container, fragment).addToBackStack(fragment.getClass().getSimpleName()).commit();
        } else {
            fragmentManager.beginTransaction().replace(container, fragment).commit();
        }
        // Tracks the last fragment passed in, whichever branch was taken.
        currentFragment = fragment;
    }


    public float getDeviceInches() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Integer pixels divided by float dpi gives float inches per axis. For example, 1080x1920
        // at 480 dpi on both axes gives 2.25 by 4.0, a diagonal of about 4.59.
        float yInches = displayMetrics.heightPixels / displayMetrics.ydpi;
        float xInches = displayMetrics.widthPixels / displayMetrics.xdpi;

        double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);

        return (float) diagonalInches;
    }

    /**
     * Show abs snackbar
     * @param view view to show snack bar
     * @param message message to show
     */
    protected void showMessageOnSnackBarLongWithoutAction(View view, int message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }

    /**
     * Show abs snackbar
     * @param view view to show snack bar
     * @param message message to show
     */
    protected void showMessageOnSnackBarIndefiniteWithoutAction(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE)
                .setAction("Action", null).show();
    }

    /**
     * Show abs snackbar
     * @param view view to show snack bar
     * @param message message to show
     */
    protected void showMessageOnSnackBarShortWithoutAction(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT)
                .setAction("Action", null).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is a shared instance. onResume depends on this assignment having run.
        logoutUserInactiveHelper = LogoutUserInactiveHelper.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to any screen cancels a running inactivity timer.
        if (logoutUserInactiveHelper.isRunning())
            logoutUserInactiveHelper.cancelTimerInactive();
    }

    /**
     * fragmentManager is assigned only in changeFrameContent, so this must be called after at
     * least one frame change. True only with two or more back stack entries.
     */
    protected boolean goToTheBackScreen() {
        return fragmentManager.getBackStackEntryCount() > 1;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

}
