package com.newrelic.agent.android.instrumentation.androidx.navigation;

import androidx.navigation.NavController;

/**
 * Stand-in for the New Relic Android agent (com.newrelic.agent.android), which no registry serves: only the members
 * that the program calls. Calls the NavController, as the calls that the agent's plug-in
 * replaced did; nothing is recorded.
 */
public final class NavigationController {
    private NavigationController() {
    }

    public static boolean navigateUp(NavController controller) {
        return controller.navigateUp();
    }

    public static boolean popBackStack(NavController controller) {
        return controller.popBackStack();
    }
}
