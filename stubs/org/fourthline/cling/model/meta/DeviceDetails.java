// Stand-in for Cling's DeviceDetails (org.fourthline.cling.model.meta): the description a device
// publishes; only the friendly name shown to users is kept.
package org.fourthline.cling.model.meta;

public class DeviceDetails {

    private final String friendlyName;

    public DeviceDetails(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
