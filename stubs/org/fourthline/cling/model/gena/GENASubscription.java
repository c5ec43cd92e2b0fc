// Stand-in for Cling's GENASubscription (org.fourthline.cling.model.gena): an event subscription to
// a service, holding the subscription id and the last evented values.
package org.fourthline.cling.model.gena;

import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.state.StateVariableValue;

import java.util.LinkedHashMap;
import java.util.Map;

public class GENASubscription {

    private final String subscriptionId;
    private final Service service;
    private final Map<String, StateVariableValue> currentValues = new LinkedHashMap<>();
    private long currentSequence = -1;

    public GENASubscription(String subscriptionId, Service service) {
        this.subscriptionId = subscriptionId;
        this.service = service;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public Service getService() {
        return service;
    }

    public synchronized Map<String, StateVariableValue> getCurrentValues() {
        return new LinkedHashMap<>(currentValues);
    }

    public long getCurrentSequence() {
        return currentSequence;
    }

    /**
     * Takes in the values of one event message.
     */
    public synchronized void receive(Map<String, StateVariableValue> values) {
        currentSequence++;
        currentValues.putAll(values);
    }

    @Override
    public String toString() {
        return "(" + getClass().getSimpleName() + ") " + subscriptionId + " " + service;
    }
}
