/*
 * Shows and edits the server address, the inactivity time and a notification-debug flag, and hands
 * saving and reachability checks to the presenter, which calls back into the view methods here.
 * The presenter must be set through setPresenter before onStart, because onStart asks it to fill
 * the fields from stored preferences. Editing the address marks it unvalidated; the validate
 * button requests a reachability check, and the save button passes the raw texts to
 * StoreServerAddress. A successful save writes the debug flag and, if the address changed, forces
 * a new login before the activity finishes.
 */
package com.syrimex.flow.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.syrimex.flow.R;
import com.syrimex.flow.authentication.LoginActivity;
import com.syrimex.flow.instrumentation.ConstantsHelper;
import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.instrumentation.ToastHelper;
import com.syrimex.flow.logs.LOGH;

/**
 * Global App Settings Fragment
 */
public class SettingsFragment extends Fragment implements SettingsFragmentContract.View {

    private static final String TAG = SettingsFragment.class.getSimpleName();
    private EditText editTextServerAddress;
    private EditText editTextInactivityTime;
    private SettingsFragmentContract.Presenter presenter;
    private View rootView;

    private Button btnValidateServer;
    private boolean isServerValidated = false;

    private AppCompatCheckBox showNotificationDebug;
    /**
     * The checkbox state is held in memory only and reaches preferences in ServerAddressSaved, so
     * a toggle without a successful save is not stored.
     */
    private boolean currentShowNotificationDebug;
    /**
     * Holds the address shown when the screen loaded; after saving it is compared with the stored
     * one to decide whether a new login is needed.
     */
    private String oldServerAddress;


    @Override
    public void onStart() {
        super.onStart();
        presenter.start(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        oldServerAddress = "";
        editTextServerAddress = rootView.findViewById(R.id.editTextServerAddress);
        editTextInactivityTime = rootView.findViewById(R.id.editTextInactivityTime);
        btnValidateServer = rootView.findViewById(R.id.btn_validate_server);

        //region NOTIFICATION DEBUG
        showNotificationDebug = rootView.findViewById(R.id.showNotificationDebug);
        currentShowNotificationDebug = PreferencesHelper.getBoolean("PREF_NOTIFICATION_DEBUG", rootView.getContext());
        showNotificationDebug.setChecked(currentShowNotificationDebug);

        showNotificationDebug.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                currentShowNotificationDebug = isChecked;
            }
        });

        //envoke des save button
        rootView.findViewById(R.id.buttonSaveServerAddress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Texts go to the presenter exactly as typed; unlike validation, no trailing slash
                // is added here.
                presenter.StoreServerAddress(getContext(), editTextServerAddress.getText().toString(), editTextInactivityTime.getText().toString());
            }
        });
        //endregion


        //region BTN VALIDATE SERVER
        editTextServerAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit, including the text set by ShowCurrentServerAddress, resets the icon
                // and the validated flag, so a validation applies only to the exact text it
                // checked.
                btnValidateServer.setBackgroundResource(R.drawable.ic_info_black_24dp);
                isServerValidated = false;
            }
        });

        btnValidateServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = editTextServerAddress.getText().toString();
                if (!url.endsWith("/"))
                    url += "/";

                presenter.ValidateServer(getContext(), url);
            }
        });
        //endregion

        return rootView;
    }

    @Override
    public void ServerAddressSaved() {
        ToastHelper.showToastLong(getActivity(), R.string.server_address_saved);

        //save note debug option
        PreferencesHelper.putBoolean("PREF_NOTIFICATION_DEBUG", currentShowNotificationDebug, rootView.getContext());
        LOGH.d(TAG, "Configuration saved successfully");

        // Compares the loaded address with the one just stored, case-sensitively. On a change, the
        // stored username becomes the text "null", the caller receives FINALIZE_MAIN_ACTIVITY, and
        // login opens before this activity finishes.
        if(!oldServerAddress.equals(PreferencesHelper.getString("base_url", getContext()))){
            PreferencesHelper.putString("username", "null", getContext());
            launchSetResult(this.getActivity());
            LoginActivity.launch(this.getActivity());
        }
        this.getActivity().finish();
    }

    @Override
    public void SavingServerAddressError() {
        ToastHelper.showToastLong(getContext(), R.string.address_server_not_found);
    }

    @Override
    public void ServerAddressInvalid() {
        ToastHelper.showToastLong(getContext(), R.string.address_server_is_invalid);
    }

    @Override
    public void ShowCurrentServerAddress(String address) {
        // Setting the text fires the watcher, which resets the validation icon; oldServerAddress
        // is read back from the field after the set.
        editTextServerAddress.setText(address);
        oldServerAddress = editTextServerAddress.getText().toString();
    }

    @Override
    public void showCurrentTimeInactive(String time) {
        editTextInactivityTime.setText(time);
    }

    @Override
    public void ValidateServer(boolean valid) {

        if (valid) {
            btnValidateServer.setBackgroundResource(R.drawable.ic_check_circle_black_24dp);
            isServerValidated = true;

            Snackbar.make(rootView, R.string.server_validate_successful, Snackbar.LENGTH_LONG).show();

        } else {
            btnValidateServer.setBackgroundResource(R.drawable.ic_info_black_24dp);
            isServerValidated = false;

            Snackbar.make(rootView, R.string.invalid_server, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void setPresenter(SettingsFragmentContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isActive() {
        // Presenter callbacks check this, so results arriving after the fragment is detached don't
        // touch its views.
        return isAdded();
    }

    /**
     * Sets result code FINALIZE_MAIN_ACTIVITY with the activity's own start intent as data; the
     * caller receives it when the activity finishes, if it was started for a result.
     */
    public static void launchSetResult(Activity activity)
    {
        Intent intent = activity.getIntent();
        activity.setResult(ConstantsHelper.FINALIZE_MAIN_ACTIVITY, intent);
    }
}
