package com.newrelic.agent.android.aei;

import java.io.File;

/**
 * Stand-in for the New Relic Android agent (com.newrelic.agent.android), which no registry serves: only the members
 * that the program calls. The filter of saved application-exit traces that can be reported: files that hold
 * something; nothing is sent off this machine.
 */
public final class AEITraceReporter {
    private AEITraceReporter() {
    }

    public static boolean e(File file) {
        return file.isFile() && file.length() > 0;
    }
}
