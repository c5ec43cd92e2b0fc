// Stand-in for Cling's Service (org.fourthline.cling.model.meta): one service of a device. In this
// stand-in the service also knows the endpoint that answers its actions and subscriptions (what the
// real stack reaches over SOAP/GENA at the service's control and event URLs).
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.ServiceType;

public class Service {

    /**
     * What answers this service's actions and events: the stand-in renderer.
     */
    public interface Endpoint {
        void invoke(org.fourthline.cling.model.action.ActionInvocation invocation);

        void subscribe(org.fourthline.cling.controlpoint.SubscriptionCallback callback);

        void unsubscribe(org.fourthline.cling.controlpoint.SubscriptionCallback callback);
    }

    private final ServiceType serviceType;
    private final Endpoint endpoint;
    private Device device;

    public Service(ServiceType serviceType, Endpoint endpoint) {
        this.serviceType = serviceType;
        this.endpoint = endpoint;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public Device getDevice() {
        return device;
    }

    void setDevice(Device device) {
        this.device = device;
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }

    @Override
    public String toString() {
        return "(" + getClass().getSimpleName() + ") " + serviceType;
    }
}
