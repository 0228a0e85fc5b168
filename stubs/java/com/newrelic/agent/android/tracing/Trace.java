package com.newrelic.agent.android.tracing;

/**
 * Stand-in for the New Relic Android agent (com.newrelic.agent.android), which no registry serves: only the members
 * that the program calls. A method trace, which the agent hands to a TraceFieldInterface;
 * nothing makes one here.
 */
public class Trace {
}
