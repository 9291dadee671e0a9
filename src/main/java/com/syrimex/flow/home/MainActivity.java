package com.syrimex.flow.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.syrimex.flow.R;
import com.syrimex.flow.app_settings.AppSettingsFragment;
import com.syrimex.flow.assets.AssetsFragment;
import com.syrimex.flow.authentication.LoginActivity;
import com.syrimex.flow.delivery.MaterialDeliveryFragment;
import com.syrimex.flow.delivery.MaterialDeliveryFragmentPresenter;
import com.syrimex.flow.exceptions.ExceptionsFragment;
import com.syrimex.flow.exceptions.ExceptionsFragmentPresenter;
import com.syrimex.flow.exceptionss.delivery.ExceptionsDeliveryListFragment;
import com.syrimex.flow.exceptionss.delivery.ExceptionsDeliveryListFragmentPresenter;
import com.syrimex.flow.instrumentation.ConstantsHelper;
import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.logs.LOGH;
import com.syrimex.flow.partroute.PartRouteFragmentPresenter;
import com.syrimex.flow.partroute.PartRoutesFragment;
import com.syrimex.flow.pick.PickFragment;
import com.syrimex.flow.route.RouteSelectionFragment;
import com.syrimex.flow.route.RouteSelectionFragmentPresenter;
import com.syrimex.flow.scan.ScanToPickFragment;
import com.syrimex.flow.ui.BaseActivity;
import com.syrimex.flow.ui.TestScanActivity;
import com.syrimex.flow.ui.parts_management.PartsMainActivity;
import com.symbol.emdk.EMDKManager;

/**
 * Hosts the navigation drawer and the single content frame. Every screen is swapped into
 * R.id.content_frame.
 */
public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    private static String TAG = MainActivity.class.getSimpleName();
    private TextView textViewVersionApp;
    private NavigationView navigationView;
    private DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The main UI is built only when a username other than the text "null" and a non-empty
        // access token are stored. Otherwise the user is sent to login and this activity finishes.
        if (!PreferencesHelper.getString("username", this).equalsIgnoreCase("null") &&
                !PreferencesHelper.getString("PREF_TOKEN_ACCESS", this).isEmpty()) {

            // Force a new login when the saved app version differs from this one
            String appVersionCode = String.valueOf(75);
            // The saved version must equal "75", ignoring case. Any other value stores the
            // re-login flag as true. The flag is written before it is read back, so other screens
            // read the same decision.
            String lastAppVersion = PreferencesHelper.getString(PreferencesHelper.PREF_LAST_APP_VERSION_SAVED, this);
            PreferencesHelper.putBoolean(PreferencesHelper.PREF_NEED_TO_LOGIN_AGAIN, !appVersionCode.equalsIgnoreCase(lastAppVersion), this);
            if(PreferencesHelper.getBoolean(PreferencesHelper.PREF_NEED_TO_LOGIN_AGAIN, this)) {
                LOGH.d(TAG, "Need to login again because there is a version changed");
                LoginActivity.launch(this);
                // Returning right after finish keeps the rest of onCreate from building views on
                // an activity that is closing.
                finish();
                return;
            }

            // Records whether EMDK is available before any screen that reads the "handHeld"
            // preference is shown.
            isHandHeld();

            setContentView(R.layout.activity_main);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            LinearLayout toolbarLeft = findViewById(R.id.toolbar_left);
            // The drawer field is read only at click time. It is assigned just below, before any
            // click can arrive.
            toolbarLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (drawer.isDrawerOpen(Gravity.START)) {
                        drawer.closeDrawer(Gravity.START);
                    } else {
                        drawer.openDrawer(Gravity.START);
                    }
                }
            });

            drawer = findViewById(R.id.drawer_layout);
            findViewById(R.id.toolbarPrimaryIcon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (drawer.isDrawerOpen(Gravity.START)) {
                        drawer.closeDrawer(Gravity.START);
                    } else {
                        drawer.openDrawer(Gravity.START);
                    }
                }
            });

            navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);

            // A HomeFragment is added only when the frame does not already hold one, for example
            // after the fragment manager restores it. This avoids pushing a second copy onto the
            // back stack.
            if (!(getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment)) {
                changeFrameContent(new HomeFragment(), R.id.content_frame, true);
            }

            View headerView = navigationView.getHeaderView(0);
            // Must run after navigationView is assigned, because it reads that view's menu.
            restrictMenuItems();
            TextView textViewUsername = headerView.findViewById(R.id.textViewUsername);
            String username = PreferencesHelper.getString("username", this);
            textViewUsername.setText(username);
            textViewVersionApp = headerView.findViewById(R.id.textViewVersionApp);
            textViewVersionApp.setText("v0.9.32-zebra");

            //Inactive session instance
            logoutUserInactiveHelper.getInstanceTimerInactive(this);
        } else {
            LoginActivity.launch(this);
            finish();
        }
    }


    /**
     * Probes for EMDK. Creating an anonymous EMDKListener forces its classes to load. On a device
     * without the library this throws a linkage error, which is an Error rather than an Exception,
     * hence the catch of Throwable. The outcome is stored in the "handHeld" preference.
     */
    private void isHandHeld() {
        try {
            // Fails when the EMDK library is not available on the device
            new EMDKManager.EMDKListener() {
                @Override
                public void onOpened(EMDKManager emdkManager) {
                    LOGH.d(TAG, "Hand held open");
                }

                @Override
                public void onClosed() {
                    LOGH.d(TAG, "Hand held close");
                }
            };
            LOGH.d(TAG, "isHandHeld() = true");
            PreferencesHelper.putBoolean("handHeld", true, this);
        } catch (Throwable e) {
            LOGH.d(TAG, "isHandHeld() = false");
            PreferencesHelper.putBoolean("handHeld", false, this);
        }

    }

    /**
     * Hides each module's drawer entry unless its permission string contains "x". The test scan
     * entry is always hidden. This method only ever hides items and never shows them.
     */
    public void restrictMenuItems() {
        Menu menuView = navigationView.getMenu();

        MenuItem assetsItem = menuView.findItem(R.id.nav_assets);
        MenuItem partRoutesItem = menuView.findItem(R.id.nav_part_routes);
        MenuItem routeSelectItem = menuView.findItem(R.id.nav_route_selection);
        MenuItem materialPickItem = menuView.findItem(R.id.nav_material_pick);
        MenuItem scanPickItem = menuView.findItem(R.id.nav_scan_to_pick);
        MenuItem materialDeliveryItem = menuView.findItem(R.id.nav_material_delivery);
        MenuItem exceptionsItem = menuView.findItem(R.id.nav_exceptions);
        MenuItem testScanItem = menuView.findItem(R.id.nav_test_scan);

        testScanItem.setVisible(false);

        if (!(PreferencesHelper.getString("MobileAsset", getBaseContext())).contains("x"))
            assetsItem.setVisible(false);
        if (!(PreferencesHelper.getString("MobilePartRoute", getBaseContext())).contains("x"))
            partRoutesItem.setVisible(false);
        if (!(PreferencesHelper.getString("MobileRouteSelection", getBaseContext())).contains("x"))
            routeSelectItem.setVisible(false);
        if (!(PreferencesHelper.getString("MobileMaterialPick", getBaseContext())).contains("x"))
            materialPickItem.setVisible(false);
        if (!(PreferencesHelper.getString("MobileMaterialQuickPickWithScan", getBaseContext())).contains("x"))
            scanPickItem.setVisible(false);
        if (!(PreferencesHelper.getString("MobileMaterialDelivery", getBaseContext())).contains("x"))
            materialDeliveryItem.setVisible(false);
        if (!(PreferencesHelper.getString("MobileMaterialDeliveryException", getBaseContext())).contains("x"))
            exceptionsItem.setVisible(false);
    }

    @Override
    public void changeFrameContent(Fragment fragment, int container, boolean backstack) {
        LOGH.i(TAG, "ChangeFrameContent to " + fragment.getClass().getSimpleName());
        super.changeFrameContent(fragment, container, backstack);
    }

    /**
     * Back first closes an open drawer, start side before end side, and only then navigates. When
     * goToTheBackScreen returns false, the activity finishes only if one or no back-stack entries
     * remain.
     */
    @Override
    public void onBackPressed() {
        System.out.println("Change frame, onBack " + getCurrentFragment().getClass().getName());
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        } else {
            if (goToTheBackScreen()) {
                super.onBackPressed();
            } else {
                if (getSupportFragmentManager().getBackStackEntryCount() <= 1)
                    finish();
            }
        }
    }


    /**
     * Called as part of the activity lifecycle when an activity is going into
     * the background, but has not (yet) been killed.  The counterpart to
     * {@link //onResume}.
     * <p>
     * <p>When activity B is launched in front of activity A, this callback will
     * be invoked on A.  B will not be created until A's {@link //onPause} returns,
     * so be sure to not do anything lengthy here.
     * <p>
     * <p>This callback is mostly used for saving any persistent state the
     * activity is editing, to present a "edit in place" model to the user and
     * making sure nothing is lost if there are not enough resources to start
     * the new activity without first killing this one.  This is also a good
     * place to do things like stop animations and other things that consume a
     * noticeable mount of CPU in order to make the switch to the next activity
     * as fast as possible, or to close resources that are exclusive access
     * such as the camera.
     * <p>
     * <p>In situations where the system needs more memory it may kill paused
     * processes to reclaim resources.  Because of this, you should be sure
     * that all of your state is saved by the time you return from
     * this function.  In general {@link //onSaveInstanceState} is used to save
     * per-instance state in the activity and this method is used to store
     * global persistent data (in content providers, files, etc.)
     * <p>
     * <p>After receiving this call you will usually receive a following call
     * to {@link //onStop} (after the next activity has been resumed and
     * displayed), however in some cases there will be a direct call back to
     * {@link //onResume} without going through the stopped state.
     * <p>
     * <p><em>Derived classes must call through to the super class's
     * implementation of this method.  If they do not, an exception will be
     * thrown.</em></p>
     *
     * @see //onResume
     * @see //onSaveInstanceState
     * @see //onStop
     */
    @Override
    protected void onPause() {
        // Starts the inactivity timer when the activity leaves the foreground. An already running
        // timer is left alone, so a repeated pause does not restart the countdown.
        super.onPause();
        if (!logoutUserInactiveHelper.isRunning()) {
            logoutUserInactiveHelper.startTimerInactive();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the flag so it does not outlive this activity. isHandHeld writes it again on the
        // next successful onCreate.
        super.onDestroy();
        //Set to false when destroy the app
        PreferencesHelper.putBoolean("handHeld", false, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Launches parts mode, but the item is still passed to super, and super's result is
        // returned.
        if (id == R.id.menu_parts_mode) {
            PartsMainActivity.launchActivity(this);
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // The current fragment is read first, so choosing the screen already shown only closes the
        // drawer.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        hideKeyboard();

        switch (id) {
            case R.id.nav_home:
                if (!(fragment instanceof HomeFragment)) {
                    changeFrameContent(new HomeFragment(), R.id.content_frame, true);
                }
                break;
            case R.id.nav_assets:
                if (!(fragment instanceof AssetsFragment)) {
                    // Some screens are prepared with launch(this), others by constructing a
                    // presenter around them. The presenter is not held by this activity.
                    AssetsFragment assetsFragment = new AssetsFragment();
                    assetsFragment.launch(this);
                    changeFrameContent(assetsFragment, R.id.content_frame, true);
                }
                break;
            case R.id.nav_part_routes:
                if (!(fragment instanceof PartRoutesFragment)) {
                    PartRoutesFragment partRoutesFragment = new PartRoutesFragment();
                    new PartRouteFragmentPresenter(partRoutesFragment);
                    changeFrameContent(partRoutesFragment, R.id.content_frame, true);
                }
                break;
            case R.id.nav_route_selection:
                if (!(fragment instanceof RouteSelectionFragment)) {
                    RouteSelectionFragment routeSelectionFragment = new RouteSelectionFragment();
                    new RouteSelectionFragmentPresenter(routeSelectionFragment);
                    changeFrameContent(routeSelectionFragment, R.id.content_frame, true);
                }
                break;
            case R.id.nav_material_pick:
                if (!(fragment instanceof PickFragment)) {
                    PickFragment pickFragment = new PickFragment();
                    pickFragment.launch(this);
                    changeFrameContent(pickFragment, R.id.content_frame, true);
                }
                break;
            case R.id.nav_scan_to_pick:
                if (!(fragment instanceof ScanToPickFragment)) {
                    ScanToPickFragment scanToPickFragment = new ScanToPickFragment();
                    scanToPickFragment.launch(this);
                    changeFrameContent(scanToPickFragment, R.id.content_frame, true);
                }
                break;
            case R.id.nav_material_delivery:
                if (!(fragment instanceof MaterialDeliveryFragment)) {
                    MaterialDeliveryFragment materialDeliveryFragment = new MaterialDeliveryFragment();
                    new MaterialDeliveryFragmentPresenter(materialDeliveryFragment);
                    Bundle arg = new Bundle();
                    materialDeliveryFragment.setArguments(arg);
                    changeFrameContent(materialDeliveryFragment, R.id.content_frame, true);
                }
                break;
            case R.id.nav_settings:
                if (!(fragment instanceof AppSettingsFragment)) {
                    changeFrameContent(AppSettingsFragment.newInstance(), R.id.content_frame, true);
                }
                break;
            // Log off and test scan skip the current-fragment check and act on every selection.
            case R.id.nav_logoff:
                logOff();
                break;
            case R.id.nav_test_scan:
                TestScanActivity.launch(this);
                break;
            case R.id.nav_exceptions:
                if (!(fragment instanceof ExceptionsFragment)) {
                    ExceptionsFragment exceptionsFragment = new ExceptionsFragment();
                    new ExceptionsFragmentPresenter(exceptionsFragment);
                    changeFrameContent(exceptionsFragment, R.id.content_frame, true);
                }
                break;

        }
        // The drawer is closed after every selection, including ones coming from home tiles while
        // it is already closed.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void logOff() {
        LoginActivity.launch(this);
        finish();
    }

    /**
     * findItem returns null for an id that is not in the drawer menu, so itemId must exist there.
     */
    public void setDrawer(int itemId) {
        MenuItem menuItem = navigationView.getMenu().findItem(itemId);
        menuItem.setChecked(true);
    }

    /**
     * Lets HomeFragment tiles reuse the drawer routing. itemId must be an id present in the drawer
     * menu.
     */
    public void setDrawerItemFromFragment(int itemId) {
        MenuItem fromItem = navigationView.getMenu().findItem(itemId);
        onNavigationItemSelected(fromItem);
    }

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are removed instead of a
        // new copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Unchecks the top-level drawer items only. Entries inside submenus are not reached.
     */
    public void unSelectAllItemsFromDrawer() {
        Menu menu = navigationView.getMenu();
        for (int i = 0, count = menu.size(); i < count; i++) {
            MenuItem item = navigationView.getMenu().getItem(i);
            item.setChecked(false);
        }

    }

    /**
     * Closes only the end-side drawer, and only if it is open.
     */
    public void closeAlerts() {
        if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
        }
    }


    /**
     * Results are handled in two passes: by request code when the result is RESULT_OK, then by
     * result code. Codes 1, 2, 3 and 4 open exceptions delivery list, pick, delivery and
     * exceptions, and 7 finishes the activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);  // Always call the superclass method first
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ConstantsHelper.OPEN_EXCEPTION_DELIVERY_LIST: {
                    ExceptionsDeliveryListFragment exceptionsDeliveryListFragment = new ExceptionsDeliveryListFragment();
                    new ExceptionsDeliveryListFragmentPresenter(exceptionsDeliveryListFragment);
                    changeFrameContent(exceptionsDeliveryListFragment, R.id.content_frame, true);

                    break;
                }
                case ConstantsHelper.OPEN_PICK_LIST: {
                    PickFragment pickFragment = new PickFragment();
                    pickFragment.launch(this);
                    changeFrameContent(pickFragment, R.id.content_frame, true);
                    break;
                }
                case ConstantsHelper.OPEN_DELIVERY_LIST: {
                    MaterialDeliveryFragment materialDeliveryFragment = new MaterialDeliveryFragment();
                    new MaterialDeliveryFragmentPresenter(materialDeliveryFragment);
                    Bundle arg = new Bundle();
                    materialDeliveryFragment.setArguments(arg);
                    changeFrameContent(materialDeliveryFragment, R.id.content_frame, true);

                    break;
                }
                case ConstantsHelper.OPEN_EXCEPTION_LIST: {
                    ExceptionsFragment exceptionsFragment = new ExceptionsFragment();
                    new ExceptionsFragmentPresenter(exceptionsFragment);
                    changeFrameContent(exceptionsFragment, R.id.content_frame, true);
                    break;
                }
                // Case 7 continues into default, which does nothing further.
                case ConstantsHelper.FINALIZE_MAIN_ACTIVITY: {
                    finish();
                }
                default:
                    break;
            }
        }
        // A child screen can choose the next screen through a custom result code. RESULT_OK is -1
        // and never matches these cases, so at most one of the two switches acts on a given
        // result.
        switch (resultCode) {
            case ConstantsHelper.OPEN_EXCEPTION_DELIVERY_LIST: {
                ExceptionsDeliveryListFragment exceptionsDeliveryListFragment = new ExceptionsDeliveryListFragment();
                new ExceptionsDeliveryListFragmentPresenter(exceptionsDeliveryListFragment);
                changeFrameContent(exceptionsDeliveryListFragment, R.id.content_frame, true);

                break;
            }
            case ConstantsHelper.OPEN_PICK_LIST: {
                PickFragment pickFragment = new PickFragment();
                pickFragment.launch(this);
                changeFrameContent(pickFragment, R.id.content_frame, true);
                break;
            }
            case ConstantsHelper.OPEN_DELIVERY_LIST: {
                MaterialDeliveryFragment materialDeliveryFragment = new MaterialDeliveryFragment();
                new MaterialDeliveryFragmentPresenter(materialDeliveryFragment);
                Bundle arg = new Bundle();
                materialDeliveryFragment.setArguments(arg);
                changeFrameContent(materialDeliveryFragment, R.id.content_frame, true);

                break;
            }
            case ConstantsHelper.OPEN_EXCEPTION_LIST: {
                ExceptionsFragment exceptionsFragment = new ExceptionsFragment();
                new ExceptionsFragmentPresenter(exceptionsFragment);
                changeFrameContent(exceptionsFragment, R.id.content_frame, true);
                break;
            }
            case ConstantsHelper.FINALIZE_MAIN_ACTIVITY: {
                finish();
            }
            default:
                break;
        }
    }

}
