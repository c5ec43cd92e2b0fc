// Stand-in for Cling's SubscriptionCallback (org.fourthline.cling.controlpoint): subscribes to a
// service's events; the device answers with an initial event and then one event per change.
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.gena.CancelReason;
import org.fourthline.cling.model.gena.GENASubscription;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;

/**
 * Subscribes by handing itself to the service's endpoint, which is expected to call establish()
 * and then receive() per event; receive() drops events after end() clears the subscription, and
 * end() reports ended with a null reason. This stub never calls eventsMissed, while Cling does on
 * sequence gaps.
 */
public abstract class SubscriptionCallback implements Runnable {

    protected final Service service;
    protected final int requestedDurationSeconds;
    private GENASubscription subscription;

    protected SubscriptionCallback(Service service) {
        this(service, 1800);
    }

    protected SubscriptionCallback(Service service, int requestedDurationSeconds) {
        this.service = service;
        this.requestedDurationSeconds = requestedDurationSeconds;
    }

    public Service getService() {
        return service;
    }

    public synchronized GENASubscription getSubscription() {
        return subscription;
    }

    public synchronized void setSubscription(GENASubscription subscription) {
        this.subscription = subscription;
    }

    @Override
    public void run() {
        try {
            service.getEndpoint().subscribe(this);
        } catch (RuntimeException e) {
            failed(null, null, e, "Subscription failed: " + e);
        }
    }

    /**
     * Ends the subscription; ended() follows.
     */
    public void end() {
        GENASubscription ended;
        synchronized (this) {
            ended = subscription;
            subscription = null;
        }
        if (ended == null) {
            return;
        }
        service.getEndpoint().unsubscribe(this);
        ended(ended, null, null);
    }

    protected abstract void failed(GENASubscription subscription, UpnpResponse responseStatus,
                                   Exception exception, String defaultMsg);

    protected abstract void established(GENASubscription subscription);

    protected abstract void ended(GENASubscription subscription, CancelReason reason,
                                  UpnpResponse responseStatus);

    protected abstract void eventReceived(GENASubscription subscription);

    protected abstract void eventsMissed(GENASubscription subscription, int numberOfMissedEvents);

    /**
     * Called by the device side for each event message of this subscription.
     */
    public void receive(java.util.Map<String, org.fourthline.cling.model.state.StateVariableValue> values) {
        GENASubscription current = getSubscription();
        if (current == null) {
            return;
        }
        current.receive(values);
        eventReceived(current);
    }

    /**
     * Called by the device side once it accepted the subscription.
     */
    public void establish(GENASubscription subscription) {
        setSubscription(subscription);
        established(subscription);
    }
}
