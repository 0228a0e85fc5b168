package com.newrelic.agent.android.activity;

/**
 * Stand-in for the New Relic Android agent (com.newrelic.agent.android), which no registry serves: only the members
 * that the program calls. One measured activity, known by its name; nothing is sent.
 */
public class NamedActivity {
    private final String name;

    public NamedActivity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
