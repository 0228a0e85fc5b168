package com.newrelic.agent.android.instrumentation;

import org.json.JSONObject;

/**
 * Stand-in for the New Relic Android agent (com.newrelic.agent.android), which no registry serves: only the members
 * that the program calls. Returns JSONObject.toString(), as the call that the agent's
 * plug-in replaced did.
 */
public final class JSONObjectInstrumentation {
    private JSONObjectInstrumentation() {
    }

    public static String toString(JSONObject json) {
        return json.toString();
    }
}
