// Stand-in for Firebase Crashlytics (a cloud service that can't be reached here): log keeps the
// lines in memory (the latest MAX_LINES of them, as a crash log keeps only its tail);
// sendUnsentReports has nowhere to send them and does nothing more.
package com.google.firebase.crashlytics;

import java.util.ArrayDeque;

public class FirebaseCrashlytics {

    private static final int MAX_LINES = 1000;
    private static FirebaseCrashlytics instance;

    private final ArrayDeque<String> lines = new ArrayDeque<>();

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void log(String message) {
        synchronized (lines) {
            if (lines.size() >= MAX_LINES) {
                lines.removeFirst();
            }
            lines.addLast(message);
        }
    }

    public void sendUnsentReports() {
    }
}
