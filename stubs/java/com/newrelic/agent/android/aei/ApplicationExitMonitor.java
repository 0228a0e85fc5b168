package com.newrelic.agent.android.aei;

import java.io.File;

/**
 * Stand-in for the New Relic Android agent (com.newrelic.agent.android), which no registry serves: only the members
 * that the program calls. The filter of the application-exit records kept in the agent's folder: files, not
 * sub-folders.
 */
public final class ApplicationExitMonitor {
    private ApplicationExitMonitor() {
    }

    public static boolean b(File file) {
        return file.isFile();
    }
}
