// Stand-in for Cling's GetVolume (org.fourthline.cling.support.renderingcontrol.callback): the
// RenderingControl action that asks for the master volume; the answer goes to received().
package org.fourthline.cling.support.renderingcontrol.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;

public abstract class GetVolume extends ActionCallback {

    public GetVolume(Service service) {
        super(new ActionInvocation(service, "GetVolume"));
        getActionInvocation().setInput("InstanceID", 0L);
        getActionInvocation().setInput("Channel", "Master");
    }

    @Override
    public void success(ActionInvocation invocation) {
        received(invocation, ((Number) invocation.getOutput("CurrentVolume").getValue()).intValue());
    }

    public abstract void received(ActionInvocation actionInvocation, int currentVolume);
}
