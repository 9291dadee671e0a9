/*
 * Settings screen that binds the app's private shared preferences to the pref_app layout, shows
 * the delivery-to-pick timer as a readable summary, and lets the user upload the app logs. Tapping
 * the send-logs entry records app info, shows a blocking progress dialog, and after a short delay
 * zips the log output and uploads the zip to Firebase Storage. On success it posts the download
 * link through SlackWebhookUtils. All callbacks of one send share that progress dialog, and every
 * path that ends the send dismisses it. Result dialogs appear only while the fragment is still
 * added, and their retry buttons run the whole send again.
 */
package com.syrimex.flow.app_settings;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.syrimex.flow.R;
import com.syrimex.flow.instrumentation.DateUtils;
import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.instrumentation.SlackWebhookUtils;
import com.syrimex.flow.instrumentation.ToastHelper;
import com.syrimex.flow.instrumentation.ZipLog;
import com.syrimex.flow.logs.LOGH;
import com.syrimex.flow.logs.LogsManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppSettingsFragment extends PreferenceFragmentCompat {

    private static final String TAG = AppSettingsFragment.class.getSimpleName();

    /**
     * Stays null until onCreatePreferences assigns it, so refreshTimerToPickSummary must not run
     * before that.
     */
    private ListPreference timerDeliveryToPickPref;

    public static AppSettingsFragment newInstance() {
        return new AppSettingsFragment();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        PreferenceManager preferenceManager = getPreferenceManager();
        // The name and mode are set before the layout is inflated so the inflated preferences read
        // and write the same private store that PreferencesHelper.getString reads in this class.
        preferenceManager.setSharedPreferencesName(PreferencesHelper.name);
        preferenceManager.setSharedPreferencesMode(Context.MODE_PRIVATE);
        addPreferencesFromResource(R.xml.pref_app);
        // The key must exist in pref_app as a ListPreference; the assignment and the calls just
        // below assume it.
        timerDeliveryToPickPref = findPreference("PREF_TIME_TO_NAVIGATE_TO_PICK");
        // Fills the summary once from the stored value, because the change listener below fires
        // only on later edits.
        refreshTimerToPickSummary(PreferencesHelper.getString("PREF_TIME_TO_NAVIGATE_TO_PICK", requireContext()));

        timerDeliveryToPickPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The summary is built from newValue because the stored string still holds the old
                // value while this listener runs.
                refreshTimerToPickSummary(newValue.toString());
                // Returning true lets the preference save the new value.
                return true;
            }
        });

        Preference sendLogs = findPreference("PREF_SEND_LOGS_TO_ANALYZE");
        // The send-logs entry may be absent from the layout, in which case no click handling is
        // attached.
        if (sendLogs != null) {
            sendLogs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (preference.isEnabled()) {
                        sendLogs();
                    }
                    // The click is reported as handled whether or not a send was started.
                    return true;
                }
            });
        }
    }

    /**
     * Turns the stored timer string into the summary text: a positive or negative number of
     * seconds is shown with an "s" suffix, and zero or anything unparsable reads as immediately.
     */
    private void refreshTimerToPickSummary(String valueKey) {
        LOGH.d(TAG, "refreshTimerToPickSummary() valueKey=" + valueKey);

        Long value;
        try {
            value = Long.parseLong(valueKey);
        } catch (NumberFormatException e) {
            // Long.parseLong also throws NumberFormatException for null, so a missing stored value
            // lands here and is treated as zero.
            value = 0L;
        }
        // Examples: "30" gives "30s", "0" and "abc" both give the immediately text, and "-5" gives
        // "-5s".
        if (value == 0) {
            timerDeliveryToPickPref.setSummary(getString(R.string.immediately));
        } else {
            timerDeliveryToPickPref.setSummary(value.toString() + "s");
        }
    }

    private void sendLogs() {
        // App info is logged first so it is part of the log output that gets zipped below.
        LogsManager.getInstance(requireContext()).logApplicationInfo(requireContext());
        // The delayed zip and the upload answer after the user may have left this screen, so they
        // use the application context and show their dialogs only while the fragment is added.
        final Context context = requireContext().getApplicationContext();
        // The progress dialog is indeterminate and not cancelable, so only the callbacks below can
        // close it.
        MaterialDialog dialog = new MaterialDialog.Builder(requireContext())
                .content(getString(R.string.sending_logs_to_analyze))
                .progress(true, 0)
                .cancelable(false)
                .build();

        dialog.show();
        // The Handler is bound to the looper of the calling thread, so the zip step starts there
        // 1100 ms after the dialog appears.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // A null path means there is nothing to zip and sends control to the else branch.
                String logsOutputFilePath = LogsManager.getInstance(context).getOutputFile("");
                if (logsOutputFilePath != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    String currentTimeUTC0 = sdf.format(new Date(DateUtils.currentTimeMillisUTC0()));
                    // The zip sits beside the log output as "<output path>-yyyy-MM-dd
                    // HH:mm:ss.zip", using the time from DateUtils.currentTimeMillisUTC0, so each
                    // send writes a new file name.
                    String logsZipFileOutPath = logsOutputFilePath + "-" + currentTimeUTC0 + ".zip";

                    LOGH.d(TAG, "Generating zip file of Logs");
                    // ZipLog reports back through exactly one of two callbacks: onFinish with the
                    // created file, or onError.
                    ZipLog.zipFileAtPath(logsOutputFilePath, logsZipFileOutPath, new ZipLog.Listener() {
                        @Override
                        public void onFinish(@NonNull File zipFile) {
                            LOGH.d(TAG, "Zip File: " + zipFile);
                            final Uri logsFile = Uri.fromFile(zipFile);

                            // Create a storage reference from our app
                            StorageReference storageRef = FirebaseStorage.getInstance().getReference();
                            // This sets the Firebase upload retry limit to 10 seconds before
                            // putFile starts, so it applies to this upload.
                            FirebaseStorage.getInstance().setMaxUploadRetryTimeMillis(10000);

                            // Create a reference to logs file.
                            LOGH.d(TAG, "Uploading Logs to Firebase");

                            final String userName = PreferencesHelper.getString("username", context);
                            // The remote path is flow_logs/<device model>-<stored username>/<zip
                            // file name>, so uploads from one device and user land in one folder.
                            final StorageReference newFile = storageRef.child("flow_logs/" + Build.MODEL + "-" + userName + "/" + logsFile.getLastPathSegment());

                            UploadTask uploadTask = newFile.putFile(logsFile);
                            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                @Override
                                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                    LOGH.d(TAG, "sync logs success");

                                    // The progress dialog is closed and the local zip deleted
                                    // before the isAdded check, so cleanup happens even after the
                                    // user has left the screen.
                                    dialog.dismiss();
                                    zipFile.delete();

                                    // The download link is fetched separately, and the Slack post
                                    // only logs its outcome; the success dialog below does not
                                    // wait for either.
                                    newFile.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                        @Override
                                        public void onSuccess(Uri logsFileDownloadUrl) {
                                            new SlackWebhookUtils(context, userName, logsFileDownloadUrl.toString()).send(new SlackWebhookUtils.Listener() {
                                                @Override
                                                public void onSuccess() {
                                                    LOGH.d(TAG, "SlackWebhookUtils.send.onSuccess()");
                                                }

                                                @Override
                                                public void onFailed() {
                                                    LOGH.d(TAG, "SlackWebhookUtils.send.onFailed()");
                                                }
                                            });
                                        }
                                    });

                                    if (!isAdded()) return;
                                    // The success dialog has only an OK button, which closes it.
                                    new MaterialDialog.Builder(requireContext())
                                            .title(R.string.send_logs_to_analyze)
                                            .content(R.string.all_logs_have_been_sent)
                                            .cancelable(false)
                                            .positiveText(R.string.ok)
                                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .build()
                                            .show();
                                }
                            })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception exception) {
                                            LOGH.d(TAG, "sync logs failed");
                                            // The progress dialog is dismissed before the isAdded
                                            // check so it never stays open on a failed upload.
                                            dialog.dismiss();
                                            if (!isAdded()) return;

                                            new MaterialDialog.Builder(requireContext())
                                                    .title(R.string.send_logs_to_analyze)
                                                    .content(R.string.please_check_your_net_connection)
                                                    .cancelable(false)
                                                    .positiveText(R.string.try_again)
                                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                            // Retry runs sendLogs from the start, logging app
                                                            // info again and building a fresh zip with a new
                                                            // timestamp.
                                                            sendLogs();
                                                        }
                                                    })
                                                    .negativeText(R.string.cancel)
                                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .build()
                                                    .show();
                                        }
                                    });
                        }

                        @Override
                        public void onError() {
                            // A failed zip ends the send before any upload is attempted.
                            LOGH.d(TAG, "Failed generating zip file of logs");
                            dialog.dismiss();
                            // With the fragment detached, the failure is only logged and no dialog
                            // is shown.
                            if (!isAdded()) return;

                            new MaterialDialog.Builder(requireContext())
                                    .title(R.string.send_logs_to_analyze)
                                    .content(R.string.cannot_create_zip_logs)
                                    .cancelable(false)
                                    .positiveText(R.string.try_again)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // Retry repeats the full send, including the 1100 ms
                                            // delay.
                                            sendLogs();
                                        }
                                    })
                                    .negativeText(R.string.cancel)
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .build()
                                    .show();
                        }
                    });
                } else {
                    // No logs folder to zip: the progress dialog closes and says the zip failed.
                    dialog.dismiss();
                    // The toast uses the application context, so it can still appear after the
                    // fragment is gone.
                    ToastHelper.showToastLong(context, R.string.cannot_create_zip_logs);
                }
            }
        }, 1100);
    }
}
