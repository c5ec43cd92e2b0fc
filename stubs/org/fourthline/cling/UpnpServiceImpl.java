// Stand-in for Cling's UpnpServiceImpl (org.fourthline.cling): a stack with one registry, one
// control point and one background thread on which searches, actions and events run.
package org.fourthline.cling;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.registry.Registry;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class UpnpServiceImpl implements UpnpService {

    private final Registry registry = new Registry();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "cling-stand-in");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final ControlPoint controlPoint = new ControlPoint(registry, executor);

    @Override
    public Registry getRegistry() {
        return registry;
    }

    @Override
    public ControlPoint getControlPoint() {
        return controlPoint;
    }

    @Override
    public void shutdown() {
        registry.shutdown();
        executor.shutdown();
    }
}
