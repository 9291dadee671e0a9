/*
 * Lets a user sign in, pick a workstation with a preview of its parts, choose which render options
 * and which of two themes to use, switch demo mode and view device details, then save the choices
 * to preferences. Login runs a chain of three REST calls: auth stores permissions, username and
 * button count; configuration may seed the stored workstation id; the workstation list fills the
 * spinner. Selecting a spinner entry loads that workstation's parts, and the spinner position
 * always indexes the parallel workStations list. The progress dialog opened at login stays up
 * through the chain and is hidden by the last call or by a failing auth.
 */
package com.syrimex.flow.ui.parts_management;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrimex.flow.R;
import com.syrimex.flow.instrumentation.ToastHelper;
import com.syrimex.flow.instrumentation.parts_management.NetworkHelper;
import com.syrimex.flow.instrumentation.parts_management.PreferencesHelper;
import com.syrimex.flow.instrumentation.parts_management.SecurityHelper;
import com.syrimex.flow.logs.LOGH;
import com.syrimex.flow.model.parts_management.RenderItem;
import com.syrimex.flow.model.parts_management.WorkStation;
import com.syrimex.flow.rest.parts_management.AuthService;
import com.syrimex.flow.rest.parts_management.ConfigurationService;
import com.syrimex.flow.rest.parts_management.PartService;
import com.syrimex.flow.rest.parts_management.RestServices;
import com.syrimex.flow.rest.parts_management.WorkStationService;
import com.syrimex.flow.ui.adapter.parts_management.RenderItemAdapter;
import com.syrimex.flow.ui.adapter.parts_management.SinglePartAdapter;
import com.syrimex.flow.ui.animations.HeightAnimation;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Settings Activity (UI)
 * Allows users to log in and select the workstation whose parts are shown, It allows to choose between demo and
 * production mode, provides information about the device and allows also selecting the user theme.
 *
 */

public class PartsSettingsActivity extends PartsBaseActivity implements View.OnClickListener {

    private static final String TAG = PartsSettingsActivity.class.getSimpleName();
    private EditText etUsername;
    private EditText etPassword;
    private Spinner spWorkStations;
    /**
     * Holds only the workstation names shown in the spinner; its positions must match the entries
     * of workStations one to one.
     */
    ArrayAdapter<String> workStationsAdapter;
    private TextView tvRenderMode;
    private TextView tvSelectTheme;
    /**
     * Set in onCreateOptionsMenu and used later by the login callback and the demo mode toggle to
     * show, hide or check menu items.
     */
    private Menu menu;
    private TextView tvEmpty;
    /**
     * Stays null until the render options dialog has been opened once, so saveConfiguration only
     * writes render options when that dialog was used.
     */
    private RenderItemAdapter renderItemAdapter;
    private View containerAuth;
    private View containerConfig;
    private View vPrev;
    private View vNext;
    /**
     * Replaced wholesale by each workstation response; null until the first successful response,
     * which is why every index into it is guarded.
     */
    private List<WorkStation> workStations;
    private SinglePartAdapter singlePartAdapter;
    /**
     * The theme picked in this screen; it is kept only in memory until saveConfiguration writes it
     * to preferences.
     */
    private long currentTheme;

    /**
     * Also used by the demo mode toggle to reopen this screen after finishing the current
     * instance.
     */
    public static void launchActivity(Context context) {
        context.startActivity(new Intent(context, PartsSettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setting up content view
        setContentView(R.layout.activity_parts_settings);

        // Starting Toolbar, the tittle is Settings in the toolbar
        setRequestedOrientation(getRequestedOrientation());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.settings);
        setTitle(R.string.settings);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_navigate_before);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Init the parts list
        initializeRecycler(1);
        singlePartAdapter = new SinglePartAdapter(this);
        recyclerView.setAdapter(singlePartAdapter);

        containerConfig = findViewById(R.id.container_config);
        spWorkStations = findViewById(R.id.sp_workstations);
        etUsername = findViewById(R.id.et_username);
        etPassword = findViewById(R.id.et_password);
        containerAuth = findViewById(R.id.container_auth);
        tvRenderMode = findViewById(R.id.tv_render_mode);
        tvSelectTheme = findViewById(R.id.tv_theme);
        tvEmpty = findViewById(R.id.textViewEmptyView);
        vPrev = findViewById(R.id.v_prev);
        vNext = findViewById(R.id.v_next);

        // Local listeners
        vPrev.setOnClickListener(this);
        vNext.setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);

        // Load device info into the text view
        TextView tvDeviceInfo = findViewById(R.id.tv_device_info);
        // Combines the Android ID, the IP address and the MAC address into one formatted string
        // shown read-only.
        tvDeviceInfo.setText(
                getString(R.string.device_info_format, SecurityHelper.getAndroidId(this), NetworkHelper.getIPAddress(true), NetworkHelper.getMacAddress()));

        // Load render options into the text view
        tvRenderMode.setText(PreferencesHelper.getStringRenderOptions(this));
        tvRenderMode.setOnClickListener(this);
        tvSelectTheme.setOnClickListener(this);

        // Setting up the theme into the textview
        currentTheme = PreferencesHelper.getLong(this, PreferencesHelper.PREF_THEME);
        setCurrentTheme(currentTheme);

        // Setting up the Work Stations spinner
        workStationsAdapter = new ArrayAdapter<>(this, R.layout.simple_list_item);
        spWorkStations.setAdapter(workStationsAdapter);
        spWorkStations.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LOGH.d(TAG, "selected: position " + position);
                // Position indexes workStations directly, so this depends on getNames returning
                // names in the same order as getData; selecting an entry, including the
                // programmatic setSelection after loading, fetches that workstation's parts.
                doGetPartsByWorkStation(workStations.get(position).getWorkstationId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The workstations container stays hidden until the user has logged in
        containerConfig.setVisibility(View.GONE);

        // In demo mode the fields are pre-filled with credentials that also pass the four
        // character minimum checked in doLogin.
        if (PreferencesHelper.getBoolean(this, PreferencesHelper.PREF_DEMO_MODE)) {
            etUsername.setText("demo");
            etPassword.setText("demo");
        }
    }

    /**
     * Do login request to the server
     * We made a login request to know permissions
     */
    private void doLogin() {
        final String username = etUsername.getText().toString();
        final String password = etPassword.getText().toString();


        // Errors from a previous attempt are cleared first, so only the first failing check below
        // shows an error.
        etUsername.setError(null);
        etPassword.setError(null);

        // Empty checks run before length checks, so an empty field reports "cannot be empty"
        // instead of "too short"; e.g. username "abc" and password "secret" stops at the username
        // length check.
        if (username.isEmpty()) {
            etUsername.setError(getString(R.string.username_cannot_be_empty));
            return;
        }

        if (password.isEmpty()) {
            etPassword.setError(getString(R.string.password_cannot_be_empty));
            return;
        }

        if (username.length() < 4) {
            etUsername.setError(getString(R.string.text_is_too_short));
            return;
        }

        if (password.length() < 4) {
            etPassword.setError(getString(R.string.text_is_too_short));
            return;
        }

        // Launch the dialog
        showProgressDialog(getString(R.string.logging_in));

        // Hide keyboard if we are writing
        hideKeyboard();

        RestServices.getInstance(this).create(AuthService.class).login(new AuthService.AuthBody(username, password))
                .enqueue(new Callback<AuthService.AuthResponse>() {
                    @Override
                    public void onResponse(Call<AuthService.AuthResponse> call, Response<AuthService.AuthResponse> response) {
                        AuthService.AuthResponse authResponse = response.body();

                        // A body that fails to parse, or a non-2xx response, gives a null body and
                        // falls into the else branch.
                        if (authResponse != null && authResponse.isSuccess()) {
                            // Permissions, username and button count are stored before any later
                            // step runs; doGetWorkStations reads the stored username and
                            // hasWritePermission reads the stored permissions.
                            PreferencesHelper.setString(PartsSettingsActivity.this, PreferencesHelper.PREF_PERMISSIONS, authResponse.MobileWorkstationModule);
                            PreferencesHelper.setString(PartsSettingsActivity.this, PreferencesHelper.PREF_USERNAME, authResponse.userName);
                            PreferencesHelper.setLong(PartsSettingsActivity.this, PreferencesHelper.PREF_NUMBER_OF_BUTTONS, authResponse.TouchNumberOfButtons);

                            // Show the container of the workstations
                            containerConfig.setVisibility(View.VISIBLE);

                            // Do get configuration from the server
                            doGetConfiguration();

                            // Setting up the buttons
                            if (PreferencesHelper.hasWritePermission(PartsSettingsActivity.this)) {
                                menu.findItem(R.id.menu_save).setVisible(true);
                                tvRenderMode.setEnabled(true);
                                spWorkStations.setEnabled(true);
                                vPrev.setEnabled(true);
                                vNext.setEnabled(true);
                            } else {
                                menu.findItem(R.id.menu_save).setVisible(false);
                                spWorkStations.setEnabled(false);
                                tvRenderMode.setEnabled(false);
                                vPrev.setEnabled(false);
                                vNext.setEnabled(false);

                                ToastHelper.showToastLong(PartsSettingsActivity.this, R.string.your_account_not_has_permission_to_edit);
                            }

                            // The login section is collapsed from its current height to zero and
                            // only set to GONE when the animation finishes.
                            HeightAnimation heightAnimation = new HeightAnimation(
                                    containerAuth,
                                    containerAuth.getHeight(),
                                    0,
                                    new HeightAnimation.OnAnimationListener() {
                                        @Override
                                        public void OnFinish() {
                                            containerAuth.setVisibility(View.GONE);
                                        }
                                    }
                            );
                            heightAnimation.start();

                            // Check if the response has a message to be displayed to the user
                            if (!authResponse.getMessage().isEmpty()) {
                                ToastHelper.showToastLong(PartsSettingsActivity.this, authResponse.getMessage());
                            }

                        } else {
                            // A server message is preferred over the generic wrong credentials
                            // text whenever the response carries a non-empty message.
                            if (authResponse != null && !authResponse.isSuccess() && !authResponse.getMessage().isEmpty()) {
                                ToastHelper.showToastLong(PartsSettingsActivity.this, authResponse.getMessage());
                            } else ToastHelper.showToastLong(PartsSettingsActivity.this,
                                    R.string.username_and_or_password_is_incorrect);

                            hideProgressDialog();
                        }
                    }

                    @Override
                    public void onFailure(Call<AuthService.AuthResponse> call, Throwable t) {
                        // Network or parse failures are reported with the same wrong credentials
                        // message as a rejected login.
                        ToastHelper.showToastLong(PartsSettingsActivity.this, R.string.username_and_or_password_is_incorrect);
                        hideProgressDialog();
                    }
                });

    }

    /**
     * Get the configuration from the server
     */
    private void doGetConfiguration() {
        updateProgressDialogMessage(getString(R.string.loading_configuration));

        // The stored workstation id is sent as a decimal string; e.g. when nothing has been stored
        // yet, the id read back is 0 and the string "0" is sent.
        RestServices.getInstance(this).create(ConfigurationService.class).getConfiguration(new ConfigurationService.
                ConfigurationBody("" + PreferencesHelper.getLong(this, PreferencesHelper.PREF_WORKSTATION_ID)))
                .enqueue(new Callback<ConfigurationService.ConfigurationResponse>() {
                    @Override
                    public void onResponse(Call<ConfigurationService.ConfigurationResponse> call, Response<ConfigurationService.ConfigurationResponse> response) {
                        ConfigurationService.ConfigurationResponse configurationResponse = response.body();
                        if (configurationResponse != null) {
                            // No workstation stored yet, so take the one returned by the server
                            if (PreferencesHelper.getLong(PartsSettingsActivity.this, PreferencesHelper.PREF_WORKSTATION_ID) == 0) {
                                PreferencesHelper.setLong(PartsSettingsActivity.this, PreferencesHelper.PREF_WORKSTATION_ID,
                                        configurationResponse.getWorkstationId());
                            }

                            // Whatever the configuration outcome, the chain continues to the
                            // workstation list, because that call hides the progress dialog.
                            doGetWorkStations();
                        } else doGetWorkStations();
                    }

                    @Override
                    public void onFailure(Call<ConfigurationService.ConfigurationResponse> call, Throwable t) {
                        doGetWorkStations();// Execute it anyway
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_render_mode:
                openDialogSelectRenderItems();
                break;

            case R.id.tv_theme:
                openDialogSelectTheme();
                break;

            case R.id.btn_login:
                doLogin();
                break;

            case R.id.v_next:
                // Get next workstation
                int currentIndex = spWorkStations.getSelectedItemPosition() + 1;

                // Validate
                if (workStations != null && currentIndex < workStations.size()) {
                    spWorkStations.setSelection(currentIndex);// Set new workstation
                    // The refresh indicator is cleared by the parts callback that the new
                    // selection triggers through onItemSelected.
                    swipeRefreshLayout.setRefreshing(true);
                }
                break;

            case R.id.v_prev:
                // Position 0 gives -1, and no selection (position -1) gives -2; both are rejected
                // by the lower bound check.
                currentIndex = spWorkStations.getSelectedItemPosition() - 1;

                // Validate
                if (workStations != null && currentIndex >= 0 && currentIndex < workStations.size()) {
                    spWorkStations.setSelection(currentIndex);// Set new workstation
                    swipeRefreshLayout.setRefreshing(true);
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept for later use, because the login callback and the demo toggle change items after
        // the menu was created.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        boolean demoMode = PreferencesHelper.getBoolean(this, PreferencesHelper.PREF_DEMO_MODE);
        menu.findItem(R.id.menu_demo_mode).setChecked(demoMode);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.menu_save:
                saveConfiguration();
                break;

            case R.id.menu_demo_mode:
                // The current checked state is read before it is flipped, so demoMode holds the
                // old value and the new mode is its inverse.
                boolean demoMode = menu.findItem(R.id.menu_demo_mode).isChecked();
                PreferencesHelper.setBoolean(this, PreferencesHelper.PREF_DEMO_MODE, !demoMode);
                menu.findItem(R.id.menu_demo_mode).setChecked(!demoMode);
                RestServices.setDemoMode(this, !demoMode);

                // Entering demo mode sets the button count to 100; leaving it sets 0; e.g.
                // demoMode false means demo mode turns on, so 100 is stored.
                if (!demoMode) PreferencesHelper.setLong(this, PreferencesHelper.PREF_NUMBER_OF_BUTTONS, 100);
                else PreferencesHelper.setLong(this, PreferencesHelper.PREF_NUMBER_OF_BUTTONS, 0);

                // Finishing and relaunching rebuilds the screen so onCreate re-reads the demo
                // flag, including the demo credentials, and everything else loaded from
                // preferences.
                finish();

                launchActivity(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Save all configurations local
     * Stores the selected workstation, the theme and the render options
     */
    private void saveConfiguration() {
        // A selection and a loaded, non-empty list are both required; otherwise nothing is stored
        // and the screen stays open.
        if (spWorkStations.getSelectedItemPosition() >= 0 && workStations != null && !workStations.isEmpty()) {
            // Id and name are both taken from the spinner's current position in workStations.
            PreferencesHelper.setLong(this, PreferencesHelper.PREF_WORKSTATION_ID,
                    workStations.get(spWorkStations.getSelectedItemPosition()).getWorkstationId());

            PreferencesHelper.setString(this, PreferencesHelper.PREF_WORKSTATION_NAME,
                    workStations.get(spWorkStations.getSelectedItemPosition()).getWorkstationName());

            PreferencesHelper.setLong(this, PreferencesHelper.PREF_THEME, currentTheme);

            // Render options are written again here, although the dialog's OK button already
            // stores them.
            if (renderItemAdapter != null) {
                for (RenderItem item : renderItemAdapter.getItems()) {
                    PreferencesHelper.setBoolean(this, item.getPrefKey(), item.isChecked());
                }
            }

            ToastHelper.showToastLong(this, R.string.configuration_saved_successfully);
            finish();
        } else {
            ToastHelper.showToastLong(this, R.string.no_workstation_selected);
        }
    }

    /**
     * Get workstations from the server
     * We made a request to get all WorkStations assign to the username
     */
    private void doGetWorkStations() {
        // Only the progress message changes; the dialog opened in doLogin is still showing.
        updateProgressDialogMessage(getString(R.string.loading_workstations));

        RestServices.getInstance(this).create(WorkStationService.class)
                .getWorkStations(new WorkStationService.WorkStationsBody(PreferencesHelper.getString(this, PreferencesHelper.PREF_USERNAME)))
                .enqueue(new Callback<WorkStationService.WorkStationsRequest>() {
                    @Override
                    public void onResponse(Call<WorkStationService.WorkStationsRequest> call, Response<WorkStationService.WorkStationsRequest> response) {
                        // The response type named Request is the body returned by the server and
                        // carries both the workstation objects and their names.
                        WorkStationService.WorkStationsRequest request = response.body();

                        if (request != null) {
                            workStations = request.getData();
                            String[] names = request.getNames();
                            // Clearing before adding replaces the previous list instead of
                            // appending to it, so positions stay aligned with the new
                            // workStations.
                            workStationsAdapter.clear();
                            workStationsAdapter.addAll(names);

                            // Check what workstation is selected in configuration
                            long selectedWorkStation =
                                    PreferencesHelper.getLong(PartsSettingsActivity.this, PreferencesHelper.PREF_WORKSTATION_ID);

                            // Set the selected workstation into the spinner
                            for (int i = 0; i < workStations.size(); i++) {
                                // The first workstation whose id equals the stored id is selected;
                                // if none matches, the spinner keeps its default position, which
                                // still triggers a parts load for that entry.
                                if (workStations.get(i).getWorkstationId().equals(selectedWorkStation)) {
                                    spWorkStations.setSelection(i);
                                    break;
                                }
                            }
                        }

                        // The dialog and the refresh indicator are cleared even when the body is
                        // null, so the screen never stays stuck in a loading state.
                        hideProgressDialog();
                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(Call<WorkStationService.WorkStationsRequest> call, Throwable t) {
                        ToastHelper.showToastLong(PartsSettingsActivity.this, R.string.unknown_error_has_occurred);
                        swipeRefreshLayout.setRefreshing(false);
                        hideProgressDialog();
                    }
                });
    }

    /**
     * Get parts by workstations
     * We made a request to get all parts assigned to a workstation
     */
    private void doGetPartsByWorkStation(Long workStationId) {
        RestServices.getInstance(this).create(PartService.class).getPartsByWorkStation(new PartService.PartsBody(workStationId))
                .enqueue(new Callback<PartService.PartsRequest>() {
                    @Override
                    public void onResponse(Call<PartService.PartsRequest> call, Response<PartService.PartsRequest> response) {
                        PartService.PartsRequest parts = response.body();

                        // The empty text is reset on every response, so an earlier licence message
                        // does not carry over to the next workstation.
                        tvEmpty.setText(R.string.no_items_available);

                        if (parts != null && parts.getData() != null) {
                            LOGH.d(TAG, "Total parts: " + parts.getData().size());
                            singlePartAdapter.setNormalObjects(parts.getData());

                            // Check if the user exceeded the numbers of button in portal, to show message if is necessary
                            if (parts.isNumberExceeded()) {
                                tvEmpty.setText(R.string.exceeded_number_of_buttons_of_the_licence);
                                showEmptyView(true);
                            } else showEmptyView(singlePartAdapter.getItems().size() == 0);
                        } else {
                            // With no usable body the previous items stay in the adapter, and the
                            // empty view only appears if it already had none.
                            showEmptyView(singlePartAdapter.getItems().size() == 0);
                        }

                        swipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(Call<PartService.PartsRequest> call, Throwable t) {
                        tvEmpty.setText(R.string.no_items_available);
                        // On failure the previously loaded parts are kept, so the list may still
                        // show the last workstation's parts.
                        showEmptyView(singlePartAdapter.getItems().size() == 0);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }


    /**
     * Open dialog to select the render options
     */
    private void openDialogSelectRenderItems() {
        // The OK button is given no listener here; its own click handler is attached after showing
        // so that the dialog only closes when validation passes.
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(R.layout.dialog_select_choice)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, null)
                .setCancelable(false)
                .setTitle(R.string.select_item_to_show).create();

        // The dialog must be shown before its list and buttons can be looked up, because its views
        // are not available before that.
        alertDialog.show();

        // Init main widgets
        RecyclerView recyclerView = alertDialog.findViewById(android.R.id.list);
        Button button = alertDialog.findViewById(android.R.id.button1);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Create a new adapter to show options to the user
        renderItemAdapter = new RenderItemAdapter();
        recyclerView.setAdapter(renderItemAdapter);
        renderItemAdapter.setNormalObjects(PreferencesHelper.getRenderOptions(this));

        // Add listeners
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // We need to know if the user selected one option at least
                List<RenderItem> items = renderItemAdapter.getItems();
                // Only the first two render options are checked, so the list must hold at least
                // two entries and at least one of those two must be ticked; e.g. both unticked
                // shows a toast and the dialog stays open.
                if (items.get(0).isChecked() || items.get(1).isChecked()) {
                    // Save the options into preferences
                    for (RenderItem item : renderItemAdapter.getItems()) {
                        // Options are stored right away, so they apply even if the user leaves
                        // without using save.
                        PreferencesHelper.setBoolean(PartsSettingsActivity.this, item.getPrefKey(), item.isChecked());
                    }

                    alertDialog.dismiss();
                } else ToastHelper.showToastLong(PartsSettingsActivity.this, R.string.please_configure_workstation);
            }
        });

        // This runs on any dismissal, including cancel, so the label always matches what is stored
        // in preferences.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Refresh the render options text
                // See PartsSettingsActivity#tvRenderMode
                tvRenderMode.setText(PreferencesHelper.getStringRenderOptions(PartsSettingsActivity.this));
            }
        });
    }

    /**
     * Open dialog to select the application theme
     */
    private void openDialogSelectTheme() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(R.layout.dialog_select_theme)
                .setNegativeButton(R.string.cancel, null)
                .setCancelable(false)
                .setTitle(R.string.select_theme).create();

        alertDialog.show();

        // Init radioGroup
        RadioGroup radioGroup = alertDialog.findViewById(R.id.rgSelectTheme);

        // The current theme is pre-checked before the listener is attached, so this initial check
        // does not close the dialog; any value other than 1 or 2 leaves both buttons unchecked.
        if (currentTheme == 1) {
            radioGroup.check(R.id.rbTheme1);
        } else if (currentTheme == 2) {
            radioGroup.check(R.id.rbTheme2);
        }

        // Add listener
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Picking a theme closes the dialog at once and only updates the in-memory theme
                // and its label; preferences change only in saveConfiguration.
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.rbTheme1:
                        alertDialog.dismiss();
                        setCurrentTheme(1);
                        break;

                    case R.id.rbTheme2:
                        alertDialog.dismiss();
                        setCurrentTheme(2);
                        break;
                }
            }
        });
    }

    /**
     * Set current theme selected in the view
     */
    public void setCurrentTheme(long selectedTheme) {
        // The field is updated for every value, but only 1 and 2 have labels.
        currentTheme = selectedTheme;

        // The long is cast to int for the switch; e.g. 0, the case where no theme has been stored,
        // ends in default and shows an empty label.
        switch ((int) selectedTheme) {
            case 1:
                tvSelectTheme.setText(R.string.theme1);
                break;

            case 2:
                tvSelectTheme.setText(R.string.theme2);
                break;

            default:
                tvSelectTheme.setText("");
                break;
        }
    }

    /**
     * On Pull to refresh functionality
     * Code is important for this view; we need to make sure that the index (position) of the workstation selected
     * is correct; otherwise it could be possible that position is incorrect and don't get the correct parts, or simple
     * it will display the last part(s) list
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        // The guards cover no selection (position -1), a list that has not loaded yet and an empty
        // list; in each of those cases the indicator is simply stopped.
        if ((spWorkStations.getSelectedItemPosition() >= 0) && (workStations != null)
                && (workStations.size() > 0)) {
            // Reloads the parts for the workstation currently selected instead of calling
            // setSelection, so no new selection event is raised.
            doGetPartsByWorkStation(workStations.get(spWorkStations.getSelectedItemPosition()).getWorkstationId());
        } else swipeRefreshLayout.setRefreshing(false);
    }
}
