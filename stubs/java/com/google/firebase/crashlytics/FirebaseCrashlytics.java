package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which no registry serves: only
 * the members that the program calls. One instance per process; it keeps the collection flag, the user id and
 * the logged messages in memory so that a test can read them. Nothing leaves this machine.
 */
public final class FirebaseCrashlytics {

    private static FirebaseCrashlytics instance;

    private boolean collectionEnabled = false;
    private String userId;
    private final List<String> logs = new ArrayList<>();

    private FirebaseCrashlytics() {
    }

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized boolean isCrashlyticsCollectionEnabled() {
        return collectionEnabled;
    }

    public synchronized void setUserId(String identifier) {
        userId = identifier;
    }

    /** The user id last given, or null. */
    public synchronized String getUserId() {
        return userId;
    }

    public synchronized void log(String message) {
        logs.add(message);
    }

    /** The messages logged so far, oldest first. */
    public synchronized List<String> getLogs() {
        return Collections.unmodifiableList(new ArrayList<>(logs));
    }
}
