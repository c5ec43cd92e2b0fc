// Stand-in for Cling's SetVolume (org.fourthline.cling.support.renderingcontrol.callback): the
// RenderingControl action that sets the master volume (0-100).
package org.fourthline.cling.support.renderingcontrol.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;

public abstract class SetVolume extends ActionCallback {

    public SetVolume(Service service, long newVolume) {
        super(new ActionInvocation(service, "SetVolume"));
        getActionInvocation().setInput("InstanceID", 0L);
        getActionInvocation().setInput("Channel", "Master");
        // Unchecked long here; Cling wraps it as UnsignedIntegerTwoBytes, which rejects values
        // outside 0-65535.
        getActionInvocation().setInput("DesiredVolume", newVolume);
    }
}
