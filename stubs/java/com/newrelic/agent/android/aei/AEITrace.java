package com.newrelic.agent.android.aei;

/**
 * Stand-in for the New Relic Android agent (com.newrelic.agent.android), which no registry serves: only the members
 * that the program calls. The line filters of an application-exit (ANR) trace: its non-blank lines and its
 * thread header lines (those that start with the quoted thread name).
 */
public final class AEITrace {
    private AEITrace() {
    }

    public static boolean a(String line) {
        return !line.trim().isEmpty();
    }

    public static boolean c(String line) {
        return line.startsWith("\"");
    }
}
