package com.newrelic.agent.android.instrumentation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the New Relic Android agent (com.newrelic.agent.android), which no registry serves: only the members
 * that the program calls. The agent's marker of a class that its build plug-in rewrote; it does nothing here.
 */
@Retention(RetentionPolicy.CLASS)
public @interface Instrumented {
}
