package com.newrelic.agent.android.background;

/**
 * Stand-in for the New Relic Android agent (com.newrelic.agent.android), which no registry serves: only the members
 * that the program calls. Counts the started activities, as the agent does to tell
 * whether the app is in the foreground; nothing is sent.
 */
public final class ApplicationStateMonitor {
    private static final ApplicationStateMonitor INSTANCE = new ApplicationStateMonitor();
    private int started;

    private ApplicationStateMonitor() {
    }

    public static ApplicationStateMonitor getInstance() {
        return INSTANCE;
    }

    public synchronized void activityStarted() {
        started++;
    }

    public synchronized void activityStopped() {
        if (started > 0) {
            started--;
        }
    }
}
