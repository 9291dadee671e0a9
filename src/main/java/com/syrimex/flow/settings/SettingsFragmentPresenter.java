/*
 * Backs the settings screen. The constructor registers itself with its view, start copies stored
 * preferences into the view, StoreServerAddress validates and persists the entered values, and
 * ValidateServer checks reachability. The check sends an HTTP HEAD request on an AsyncTask while a
 * modal progress dialog is shown, and the task's listener reports the outcome to the view and
 * closes the dialog. Results go back through view callbacks rather than return values.
 */
package com.syrimex.flow.settings;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Patterns;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syrimex.flow.R;
import com.syrimex.flow.instrumentation.PreferencesHelper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

/**
 * Global App Settings Presenter
 */
class SettingsFragmentPresenter implements SettingsFragmentContract.Presenter
{
    private SettingsFragmentContract.View view;

    SettingsFragmentPresenter(SettingsFragmentContract.View view) {
        this.view = view;
        // Registering here means the view has its presenter as soon as this object exists.
        this.view.setPresenter(this);
    }

    /**
     *
     * @param context general global app context
     * @param address http url address
     * @param timeInactive inactivity time as text, 90 is stored when empty or not an int
     */
    @Override
    public void StoreServerAddress(Context context, String address, String timeInactive) {
        if (validateUrl(address)) {

            if(!address.equalsIgnoreCase(PreferencesHelper.getString("base_url", context))){
                PreferencesHelper.clear(context);
                PreferencesHelper.setDefaultPref(context);
            }
            //initialise server adress
            PreferencesHelper.putString("base_url", address, context);

            if (timeInactive == null || timeInactive.equals("")) {
                PreferencesHelper.putInt("inactivity_time", 90, context);
            }else{
                // Non-empty text must be a decimal integer, e.g. "120" stores 120; text that is no
                // int (such as more minutes than an int holds) stores 90, as an empty field does.
                int inactiveTime;
                try {
                    inactiveTime = Integer.parseInt(timeInactive);
                } catch (NumberFormatException e) {
                    inactiveTime = 90;
                }
                PreferencesHelper.putInt("inactivity_time", inactiveTime, context);
            }

            view.ServerAddressSaved();
        } else {
            view.ServerAddressInvalid();
        }
    }

    /**
     * Check wether url given is a valid http url
     * @param url String representation of url
     * @return true if is valid
     */
    private  boolean validateUrl(String url) {
        return Pattern.matches(Patterns.WEB_URL.pattern(), url) && (url.startsWith("http"));
    }

    @Override
    public void ValidateServer(Context context, String serverAddress) {
        // Back presses and outside taps can't close the dialog; its Cancel button closes it and
        // reports the server as invalid.
        final MaterialDialog materialDialog = new MaterialDialog.Builder(context)
                .content(context.getString(R.string.validating_sever))
                .cancelable(false)
                .progressIndeterminateStyle(true)
                .negativeText(context.getString(R.string.cancel))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        if (view.isActive())
                            view.ValidateServer(false);

                    }
                })
                .progress(true, 0)
                .build();

        // Results are passed on, and the dialog is dismissed, only while the view is still added.
        VerifyUrlTask verifyUrlTask = new VerifyUrlTask(new VerifyUrlTask.OnVerifyUrl() {
            @Override
            public void OnSuccess() {

                if (view.isActive()) {
                    view.ValidateServer(true);
                    materialDialog.dismiss();
                }
            }

            @Override
            public void OnFailed() {

                if (view.isActive()) {
                    view.ValidateServer(false);
                    materialDialog.dismiss();
                }
            }
        });

        materialDialog.show();
        verifyUrlTask.execute(serverAddress);
    }

    @Override
    public void start(Context context) {

        // A stored base_url equal to the text "null" counts as no address, and an inactivity_time
        // of 0 counts as unset; a stored 90, for example, appears as "90".
        if(!PreferencesHelper.getString("base_url",context).equalsIgnoreCase("null")){
            view.ShowCurrentServerAddress(PreferencesHelper.getString("base_url",context));
        }

        if(PreferencesHelper.getInt("inactivity_time",context)!= 0){
            view.showCurrentTimeInactive("" + PreferencesHelper.getInt("inactivity_time",context));
        }

    }

    private static class VerifyUrlTask extends AsyncTask<String, Void, Boolean> {

        private OnVerifyUrl listener;

        VerifyUrlTask(OnVerifyUrl listener) {
            this.listener = listener;
        }

        boolean exists(String URLName) {

            try {
                // setFollowRedirects is static, so this turns off redirect following for every
                // HttpURLConnection in the process; a redirect reply then counts as failure.
                HttpURLConnection.setFollowRedirects(false);

                HttpURLConnection con =
                        (HttpURLConnection) new URL(URLName).openConnection();
                con.setRequestMethod("HEAD");
                // Only a 200 reply counts as reachable; any other code, or any exception such as a
                // malformed URL or a network error, gives false.
                return (con.getResponseCode() == HttpURLConnection.HTTP_OK);

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // Runs off the main thread; onPostExecute then calls the listener on the main thread,
            // where the view may be updated.
            return exists(strings[0]);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (aBoolean)
                listener.OnSuccess();
            else
                listener.OnFailed();
        }

        interface OnVerifyUrl {
            void OnSuccess();

            void OnFailed();
        }
    }
}
