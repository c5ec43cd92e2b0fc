// Stand-in for Cling's ActionInvocation (org.fourthline.cling.model.action): one call of a named
// action on a service, with its input and output argument values and, if it failed, the failure.
package org.fourthline.cling.model.action;

import org.fourthline.cling.model.meta.Service;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Takes a service and an action name rather than action metadata, and stores any argument name
 * unchecked, whereas Cling's ActionInvocation rejects names the action doesn't declare.
 */
public class ActionInvocation {

    private final Service service;
    private final String actionName;
    private final Map<String, ActionArgumentValue> input = new LinkedHashMap<>();
    private final Map<String, ActionArgumentValue> output = new LinkedHashMap<>();
    private ActionException failure;

    public ActionInvocation(Service service, String actionName) {
        this.service = service;
        this.actionName = actionName;
    }

    public Service getService() {
        return service;
    }

    public String getActionName() {
        return actionName;
    }

    public void setInput(String name, Object value) {
        input.put(name, new ActionArgumentValue(name, value));
    }

    public ActionArgumentValue getInput(String name) {
        return input.get(name);
    }

    public void setOutput(String name, Object value) {
        output.put(name, new ActionArgumentValue(name, value));
    }

    public ActionArgumentValue getOutput(String name) {
        return output.get(name);
    }

    public ActionException getFailure() {
        return failure;
    }

    public void setFailure(ActionException failure) {
        this.failure = failure;
    }

    @Override
    public String toString() {
        return "(" + getClass().getSimpleName() + ") " + actionName + " in=" + input.values()
                + " out=" + output.values() + (failure != null ? " failure=" + failure.getMessage() : "");
    }
}
