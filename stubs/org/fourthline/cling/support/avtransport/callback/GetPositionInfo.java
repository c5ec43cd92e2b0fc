// Stand-in for Cling's GetPositionInfo (org.fourthline.cling.support.avtransport.callback): the
// AVTransport action that asks where the renderer is in the current track; the answer goes to
// received().
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.PositionInfo;

public abstract class GetPositionInfo extends ActionCallback {

    public GetPositionInfo(Service service) {
        super(new ActionInvocation(service, "GetPositionInfo"));
        getActionInvocation().setInput("InstanceID", 0L);
    }

    @Override
    public void success(ActionInvocation invocation) {
        PositionInfo positionInfo = new PositionInfo(
                (String) invocation.getOutput("TrackURI").getValue(),
                (String) invocation.getOutput("TrackDuration").getValue(),
                (String) invocation.getOutput("RelTime").getValue());
        received(invocation, positionInfo);
    }

    public abstract void received(ActionInvocation invocation, PositionInfo positionInfo);
}
