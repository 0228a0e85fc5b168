package com.newrelic.agent.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the New Relic Android agent (com.newrelic.agent.android), which no registry serves: only the members
 * that the program calls. Keeps each custom event and handled exception in memory;
 * nothing leaves this machine.
 */
public final class NewRelic {
    private static final List<Map<String, Object>> EVENTS = new ArrayList<>();
    private static final List<Throwable> EXCEPTIONS = new ArrayList<>();

    private NewRelic() {
    }

    public static synchronized boolean recordCustomEvent(String eventType, Map<String, Object> attributes) {
        Map<String, Object> event = new HashMap<>(attributes);
        event.put("eventType", eventType);
        EVENTS.add(event);
        return true;
    }

    public static synchronized boolean recordHandledException(Exception exception) {
        EXCEPTIONS.add(exception);
        return true;
    }

    public static synchronized List<Map<String, Object>> getRecordedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(EVENTS));
    }
}
