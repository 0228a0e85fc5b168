package com.newrelic.agent.android.api.v2;

import com.newrelic.agent.android.tracing.Trace;

/**
 * Stand-in for the New Relic Android agent (com.newrelic.agent.android), which no registry serves: only the members
 * that the program calls. The agent's plug-in adds it to activities and fragments so that
 * the agent can hand them its trace.
 */
public interface TraceFieldInterface {
    void _nr_setTrace(Trace trace);
}
