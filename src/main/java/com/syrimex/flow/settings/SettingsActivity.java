package com.syrimex.flow.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.syrimex.flow.R;
import com.syrimex.flow.instrumentation.ConstantsHelper;
import com.syrimex.flow.ui.BaseActivity;

/**
 * Hosts the global settings (server address, inactivity time, debug notification). When a new
 * address is saved the fragment sets result 7 (FINALIZE_MAIN_ACTIVITY), opens login and finishes
 * this activity.
 */
public class SettingsActivity extends BaseActivity {

    /**
     * @param activity caller, that receives the result
     * @param isLogin  true when a user is logged in: the toolbar then shows a close icon
     */
    public static void launchForResult(Activity activity, boolean isLogin) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        intent.putExtra(ConstantsHelper.IS_LOGIN, isLogin);
        activity.startActivityForResult(intent, ConstantsHelper.FINALIZE_MAIN_ACTIVITY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        setTitleFromResourceTextOnly(R.string.settings, getIntent().getBooleanExtra(ConstantsHelper.IS_LOGIN, false));
        toolbarPrimaryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The presenter registers itself with the fragment before the fragment starts.
        SettingsFragment settingsFragment = new SettingsFragment();
        new SettingsFragmentPresenter(settingsFragment);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.containerActivity, settingsFragment)
                .commit();
    }
}
