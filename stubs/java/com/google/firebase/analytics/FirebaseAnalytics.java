package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which no registry serves: only the
 * members that the program calls. One instance per process; each logged event is kept in memory (name and a
 * copy of its parameters) so that a test can read it with getLoggedEvents(). Nothing leaves this machine.
 */
public final class FirebaseAnalytics {

    /** One logged event: its name and its parameters as given. */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static FirebaseAnalytics instance;

    private final List<Event> loggedEvents = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        synchronized (loggedEvents) {
            loggedEvents.add(new Event(name, params == null ? null : new Bundle(params)));
        }
    }

    /** The events logged so far, oldest first. */
    public List<Event> getLoggedEvents() {
        synchronized (loggedEvents) {
            return Collections.unmodifiableList(new ArrayList<>(loggedEvents));
        }
    }
}
