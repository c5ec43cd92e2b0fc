/*
 * Extends the DLNA manager contract with Cling specifics: it takes in the UPnP service and the
 * device manager, and exposes the Cling registry.
 */
package com.selmeno.dlna.service.manager;

import com.selmeno.dlna.service.ClingUpnpService;

import org.fourthline.cling.registry.Registry;

/**
 * cling 服务相关内容
 */
public interface IClingManager extends IDLNAManager {

    void setUpnpService(ClingUpnpService upnpService);

    Registry getRegistry();

    void setDeviceManager(IDeviceManager deviceManager);

}
