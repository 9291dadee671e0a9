package com.syrimex.flow.ui.parts_management;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.syrimex.flow.R;
import com.syrimex.flow.instrumentation.parts_management.NetworkHelper;
import com.syrimex.flow.instrumentation.parts_management.PreferencesHelper;
import com.syrimex.flow.logs.LOGH;
import com.syrimex.flow.rest.parts_management.RestServices;
import com.syrimex.flow.ui.parts_management.fragments.Theme1Fragment;
import com.syrimex.flow.ui.parts_management.fragments.Theme2Fragment;

/**
 * Main activity class for Parts application
 **/
public class PartsMainActivity extends PartsBaseActivity {

    /**
     * Passed to the theme fragments as the refresh interval in seconds.
     */
    private static final int INTERVAL_UPDATE_REQUESTS = 120; // Interval to trigger updates on seconds
    private static final int PAGE_SIZE = 55; // Page size passed to the theme fragments

    private static final String TAG = PartsMainActivity.class.getSimpleName();

    private TextView tvWorkstation;
    private View containerStatus;
    private float originalFontScale;

    /**
     * Launch this activity
     *
     * @param mContext Context of the activity
     **/
    public static void launchActivity(Context mContext) {
        Intent intent = new Intent(mContext, PartsMainActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Called on create does initializations
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LOGH.d(TAG, "Interval updates: " + INTERVAL_UPDATE_REQUESTS+"[s]");

        setContentView(R.layout.activity_parts_main);

        // Keeps the screen awake for as long as this activity's window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The block below runs while the stored flag reads false. It sets the flag true first, so
        // settings open on top of this activity only once.
        boolean isFirstRun = PreferencesHelper.getBoolean(this, PreferencesHelper.PREF_FIRST_START);

        if (!isFirstRun){
            PreferencesHelper.setBoolean(this, PreferencesHelper.PREF_FIRST_START,true);
            PreferencesHelper.setLong(this, PreferencesHelper.PREF_RENDER_MODE, 5);
            // After settings close, onResume runs again and picks up the saved preferences.
            PartsSettingsActivity.launchActivity(this);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        containerStatus = findViewById(R.id.container_status);
        // Starting color; updateStatusBar later replaces it based on connectivity.
        containerStatus.setBackgroundColor(getResources().getColor(R.color.status_demo));

        tvWorkstation = findViewById(R.id.tv_workstation);
        tvWorkstation.setVisibility(View.GONE);

        // A diagonal of 9.1 inches or more gives font scale 1.3, 7.0 up to 9.1 gives 1.2, and
        // smaller screens keep the current scale.
        originalFontScale = getResources().getConfiguration().fontScale;
        if (getDeviceInches()>=9.1f){
            adjustFontScale(getResources().getConfiguration(),1.3f);
        }else if (getDeviceInches() >= 7.0f){
            adjustFontScale(getResources().getConfiguration(),1.2f);
        }

    }

    /**
     * Called when activity is going to be destroyed
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Writes back the scale found in onCreate after the larger scale set there.
        adjustFontScale(getResources().getConfiguration(),originalFontScale);
    }
    /**
     * Called when activity state is resumed
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The theme is stored as a long. Values other than 1 or 2 leave the fragment container
        // unchanged.
        int theme = (int) PreferencesHelper.getLong(this, PreferencesHelper.PREF_THEME);
        boolean isDemoMode = PreferencesHelper.getBoolean(this, PreferencesHelper.PREF_DEMO_MODE);

        // Set rest service demo mode to value stored in shared preferences
        RestServices.setDemoMode(this, isDemoMode);

        // Shown, then hidden again below when no workstation name is stored.
        tvWorkstation.setVisibility(View.VISIBLE);
        String workstationName = PreferencesHelper.getString(this, PreferencesHelper.PREF_WORKSTATION_NAME);
        if (workstationName!=null && !workstationName.isEmpty()){
            tvWorkstation.setText(getString(R.string.work_station_format,workstationName));
        }else{
            tvWorkstation.setVisibility(View.GONE);
        }

        if (isDemoMode){

            // Demo mode lets the strip wrap its label. Otherwise it collapses to a 5-pixel color
            // bar with empty text.
            ViewGroup.LayoutParams params = containerStatus.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            containerStatus.setLayoutParams(params);
            ((TextView)findViewById(R.id.tv_device_info)).setText(R.string.demo);

        }else{
            ViewGroup.LayoutParams params = containerStatus.getLayoutParams();
            params.height = 5;
            containerStatus.setLayoutParams(params);
            ((TextView)findViewById(R.id.tv_device_info)).setText("");
            updateStatusBar();
        }

        // The fragment is replaced on every resume, so a theme change made in settings takes
        // effect on return.
        if (theme==1){
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.containerTheme,
                            Theme1Fragment.newInstance(INTERVAL_UPDATE_REQUESTS, PAGE_SIZE))
                    .commit();
        }else if(theme == 2){
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.containerTheme,
                            Theme2Fragment.newInstance(INTERVAL_UPDATE_REQUESTS, PAGE_SIZE))
                    .commit();
        }

    }

    /**
     * Inflates the main menu
     * @param menu Menu to inflate into
     * @return boolean
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Opens the settings when the edit item is selected.
     *
     * @param item The menu item that was selected.
     * @return boolean Result of the base class handling
     * @see #onCreateOptionsMenu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==R.id.menu_edit){
            PartsSettingsActivity.launchActivity(this);
        }
        // The base class still sees every item, including menu_edit.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adjust font scale
     * @param configuration Configuration
     * @param fontScale float
     */
    public void adjustFontScale(Configuration configuration, float fontScale) {
        // Mutates the passed Configuration in place.
        configuration.fontScale = fontScale;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        if (wm != null && wm.getDefaultDisplay() != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
            // Text sized in sp follows scaledDensity. For example, density 2.0 with scale 1.3
            // gives 2.6, making text 1.3 times larger.
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            getResources().updateConfiguration(configuration, metrics);
        }
    }


    public void updateStatusBar(){

        // Colors the status strip by current connectivity, overriding the initial demo color.
        if (NetworkHelper.hasInternetConnection(this)){
            containerStatus.setBackgroundColor(getResources().getColor(R.color.status_connected));
        }else{
            containerStatus.setBackgroundColor(getResources().getColor(R.color.status_disconnect));
        }

    }

}
