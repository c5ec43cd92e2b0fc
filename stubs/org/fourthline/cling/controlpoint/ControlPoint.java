// Stand-in for Cling's ControlPoint (org.fourthline.cling.controlpoint): searches the network for
// devices (adding what answers to the registry) and executes actions and subscriptions, all on the
// stack's own thread.
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.StandInRenderer;
import org.fourthline.cling.registry.Registry;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class ControlPoint {

    private final Registry registry;
    private final ExecutorService executor;

    public ControlPoint(Registry registry, ExecutorService executor) {
        this.registry = registry;
        this.executor = executor;
    }

    public Registry getRegistry() {
        return registry;
    }

    /**
     * Sends a search for all devices; the one renderer on this stand-in network answers and is
     * added to the registry, whose listeners then hear of it.
     */
    public void search() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                registry.addDevice(StandInRenderer.getInstance().getDevice());
            }
        });
    }

    public Future execute(ActionCallback callback) {
        return executor.submit(callback);
    }

    public void execute(SubscriptionCallback callback) {
        executor.execute(callback);
    }
}
