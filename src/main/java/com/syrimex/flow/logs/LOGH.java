/*
 * Writes messages to Android logcat and Crashlytics and, when enabled, to the app's log file and a
 * short in-memory history shown in a debug notification. d, i and e skip blank messages and tag
 * the text with its level before calling log. log forwards it to Crashlytics, and only when debug
 * mode is on and the tag isn't ignored does it append to LogsManager and queueLogs. debugScanner
 * bypasses the debug-mode setting, fills both histories and posts the scanner notification, which
 * showNotification builds only when the notification preference is enabled. The histories and
 * ignored tags are shared static state.
 */
package com.syrimex.flow.logs;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.syrimex.flow.FlowApplication;
import com.syrimex.flow.R;
import com.syrimex.flow.instrumentation.PreferencesHelper;

import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

/**
 * Helper for set debug messages and send to Firebase Crashlytics
 *
 */

public class LOGH {

    private static final String TAG_CLASS = LOGH.class.getSimpleName();

    /**
     * Tags listed here skip the log file and histories, but still reach logcat and Crashlytics.
     */
    private static final List<String> ignoredTags = new LinkedList<>();

    /**
     * Recent messages shown in the debug notification, listed from the top of the stack, newest
     * first. The oldest, at the bottom, is dropped so that at most MAX_STACK_LOG are kept.
     */
    private static final Stack<String> queueLogs = new Stack<>();
    /**
     * Scanner-only history, trimmed the same way as queueLogs and shown under NOTIFY_SCANNER.
     */
    private static final Stack<String> queueScannerLogs = new Stack<>();

    private static final int NOTIFY_ID = 2423;
    private static final int NOTIFY_SCANNER = 4235;
    /**
     * With 2, pushing a third message first drops the oldest, leaving the two newest.
     */
    private static final int MAX_STACK_LOG = 2;

    public static void d(String tag, String message) {
        if(message.trim().isEmpty()) return;

        Log.d(tag, message);
        log(tag, ":d:"+message);
    }

    public static void i(String tag, String message) {
        if(message.trim().isEmpty()) return;

        Log.i(tag, message);
        log(tag, ":i:"+message);
    }

    public static void e(String tag, String message) {
        if(message.trim().isEmpty()) return;

        Log.e(tag, message);
        log(tag, ":e:"+message);
    }


    private static void log(String tag, String message) {

        // That text is replaced with asterisks before the message reaches Crashlytics or the log
        // file.
        if(message.contains("YOUR_WEBHOOK_TOKEN")) {
            message = message.replace("YOUR_WEBHOOK_TOKEN","**********");
        }

        FirebaseCrashlytics.getInstance().log(tag+ ": " + message);
        // Asks Crashlytics to upload any pending reports on every call.
        FirebaseCrashlytics.getInstance().sendUnsentReports();
        Context context =  FlowApplication.getInstance().getApplicationContext();
        // The debug-mode preference is read on each call, so toggling it takes effect at once.
        boolean debugEnabled = PreferencesHelper.getBoolean("PREF_ENABLE_DEBUG_MODE", context);
        if (context != null) {

            if (!isIgnored(tag) && debugEnabled) {
                LogsManager.getInstance(FlowApplication.getInstance()).append(tag+message).save();

                // remove(0) takes the bottom of the stack, the oldest entry.
                if(queueLogs.size() >= MAX_STACK_LOG)
                    queueLogs.remove(0);

                queueLogs.push(message);

            }


        }
    }


    /**
     * Unlike log, this neither checks the debug-mode preference nor sends to Crashlytics; each
     * message not from an ignored tag is saved and refreshes the notification.
     */
    public static void debugScanner(String tag, String message) {

        Log.d(tag, message);

        if(FlowApplication.getInstance() != null)
        {
            if (!isIgnored(tag)) {
                LogsManager.getInstance(FlowApplication.getInstance()).append(tag+":d:"+message).save();

                if(queueScannerLogs.size() >= MAX_STACK_LOG)
                    queueScannerLogs.remove(0);

                queueScannerLogs.push(message);

                if(queueLogs.size() >= MAX_STACK_LOG)
                    queueLogs.remove(0);

                queueLogs.push(message);

                showNotification(NOTIFY_SCANNER);
            }
        }

    }


    public static void addIgnoredTag(String tag) {
        ignoredTags.add(tag);
    }

    /**
     * Lists the chosen history newest first, from the stack top down, under the log directory
     * path; reusing the same id replaces the earlier notification instead of adding another.
     */
    private static void showNotification(int id) {

        Context context =FlowApplication.getInstance();
        boolean showNotificationDebug = PreferencesHelper.getBoolean("PREF_NOTIFICATION_DEBUG", context);
        if (!showNotificationDebug) {
            Log.d(TAG_CLASS, "Show notification debug is disabled");
            return;
        }


        StringBuilder stack = new StringBuilder();

        // Scanner lines are marked ">", general ones "->".
        if (id == NOTIFY_SCANNER) {
            for(int i=queueScannerLogs.size() - 1; i >= 0; i--) {
                stack.append(">");
                stack.append(queueScannerLogs.get(i));
                stack.append("\n");
            }

        } else {
            for (int i = queueLogs.size() - 1; i >= 0; i--) {
                stack.append("->");
                stack.append(queueLogs.get(i));
                stack.append("\n");
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default")
                .setContentTitle("MaterialFlow")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setChannelId("2")
                .setStyle(new NotificationCompat.BigTextStyle()
                        .setBigContentTitle("MaterialFlow")
                .bigText("LogsDirectory: " + Environment.getExternalStorageDirectory().getAbsolutePath()+"/FLOW_logs\n"+stack.toString()));


        // Priority is only set on API 16 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(Notification.PRIORITY_HIGH);
        }

        Notification n = builder.build();

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(id, n);
        }

    }

    /**
     * Linear exact-match search of ignoredTags, so duplicates added through addIgnoredTag change
     * nothing.
     */
    private static boolean isIgnored(String tag) {
        boolean ignore = false;
        for (String t : ignoredTags) {
            if(t.equals(tag)) {
                ignore = true;
                break;
            }
        }
        return ignore;
    }
}
