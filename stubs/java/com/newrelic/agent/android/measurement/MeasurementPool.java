package com.newrelic.agent.android.measurement;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the New Relic Android agent (com.newrelic.agent.android), which no registry serves: only the members
 * that the program calls. Keeps the consumers that measurements are handed to; nothing is sent.
 */
public class MeasurementPool {
    private final List<Object> consumers = new ArrayList<>();

    public synchronized void addMeasurementConsumer(Object consumer) {
        if (!consumers.contains(consumer)) {
            consumers.add(consumer);
        }
    }
}
