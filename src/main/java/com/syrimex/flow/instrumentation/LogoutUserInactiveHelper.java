/*
 * Logs a user out after a stored number of idle minutes, through one shared instance holding a
 * CountDownTimer. getInstanceTimerInactive must run first to build the timer for an activity;
 * startTimerInactive and cancelTimerInactive then drive it. On finishing it empties the pending
 * lists, stores "null" as the username and finishes the activity.
 */
package com.syrimex.flow.instrumentation;

import android.app.Activity;
import android.os.CountDownTimer;

import com.syrimex.flow.logs.LOGH;

public class LogoutUserInactiveHelper {
    private static final String TAG = LogoutUserInactiveHelper.class.getSimpleName();
    private static LogoutUserInactiveHelper logoutUserInactiveHelper;
    private CountDownTimer timerInactive;
    /**
     * Set true only by startTimerInactive and false only by cancelTimerInactive; it stays true
     * when the timer finishes on its own.
     */
    private boolean start = false;

    private LogoutUserInactiveHelper() { }

    public static LogoutUserInactiveHelper getInstance() {
        if (logoutUserInactiveHelper == null) {
            logoutUserInactiveHelper = new LogoutUserInactiveHelper();
        }
        return logoutUserInactiveHelper;
    }

    public void getInstanceTimerInactive(final Activity activity) {
        LOGH.d(TAG, "getInstanceTimerInactive()");

        // Built again for each activity, so the timer ends the current one after the stored time.
        cancelTimerInactive();
        {
            // A stored 0, which getInt also returns for a missing key, is replaced by a default of
            // 90 minutes.
            if (PreferencesHelper.getInt(PreferencesHelper.INACTIVITY_TIME, activity.getBaseContext()) == 0) {
                PreferencesHelper.putInt(PreferencesHelper.INACTIVITY_TIME, 90, activity.getBaseContext());
            }
            // The long cast comes before the multiplication, so minutes turn into milliseconds
            // without int overflow: 90 gives 5,400,000 ms, ticking every second.
            timerInactive = new CountDownTimer(
                    (long) PreferencesHelper.getInt(PreferencesHelper.INACTIVITY_TIME, activity.getBaseContext()) * 60 * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    LOGH.d(TAG, "millisUntilFinished: " + millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    LOGH.d(TAG, "onFinish()");
                    CheckedListHelper.getInstance().freeMemory();
                    PreferencesHelper.putString(PreferencesHelper.USERNAME, "null", activity);
                    activity.finish();
                }
            };
        }
    }

    public void startTimerInactive() {
        LOGH.d(TAG, "startTimerInactive()");
        if (timerInactive != null) {
            timerInactive.start();
            start = true;
        }
    }

    public void cancelTimerInactive() {
        LOGH.d(TAG, "cancelTimerInactive()");
        if (timerInactive != null) {
            timerInactive.cancel();
            start = false;
        }
    }

    public boolean isRunning() {
        LOGH.d(TAG, "isRunning()");
        return start;
    }
}
