// Stand-in for Cling's ActionCallback (org.fourthline.cling.controlpoint): runs one action
// invocation against the service's device and reports success or failure.
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.action.ActionException;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;

public abstract class ActionCallback implements Runnable {

    protected final ActionInvocation actionInvocation;

    protected ActionCallback(ActionInvocation actionInvocation) {
        this.actionInvocation = actionInvocation;
    }

    public ActionInvocation getActionInvocation() {
        return actionInvocation;
    }

    @Override
    public void run() {
        try {
            actionInvocation.getService().getEndpoint().invoke(actionInvocation);
        } catch (RuntimeException e) {
            actionInvocation.setFailure(new ActionException(501, "Action failed: " + e));
        }
        ActionException failure = actionInvocation.getFailure();
        if (failure == null) {
            success(actionInvocation);
        } else {
            // A UPnP error comes back as a SOAP fault with HTTP status 500.
            failure(actionInvocation, new UpnpResponse(500, "Internal Server Error"),
                    "Error: " + failure.getMessage() + " (" + failure.getErrorCode() + ")");
        }
    }

    public abstract void success(ActionInvocation invocation);

    public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);
}
