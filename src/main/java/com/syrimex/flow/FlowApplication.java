package com.syrimex.flow;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.syrimex.flow.instrumentation.PreferencesHelper;
import com.syrimex.flow.logs.LogsManager;

import co.uk.rushorm.core.RushCore;

/**
 * Application of Flow. Keeps the one instance for the helpers that have no context of their own
 * (LOGH, request bodies) and prepares the log files, the debug notification channel and the local
 * database before any screen starts.
 */
public class FlowApplication extends Application {

    /**
     * Channel the debug notifications of LOGH are posted on.
     */
    private static final String CHANNEL_DEBUG_ID = "2";

    private static FlowApplication instance;

    public static FlowApplication getInstance() {
        return instance;
    }

    /**
     * Session token stored at login. PreferencesHelper gives "null" while none is stored.
     */
    public static String getTokenSession() {
        return PreferencesHelper.getString(PreferencesHelper.PREF_TOKEN_ACCESS, instance);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        LogsManager.init(this);
        createNotificationChannel();
        RushCore.initialize(this);
    }

    /**
     * From Android 8 a notification is shown only on an existing channel, and the channel's
     * importance decides its priority.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_DEBUG_ID, "Debug", NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }
}
