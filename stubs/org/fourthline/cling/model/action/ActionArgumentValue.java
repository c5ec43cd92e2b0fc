// Stand-in for Cling's ActionArgumentValue (org.fourthline.cling.model.action): the value of one
// named argument of an action invocation.
package org.fourthline.cling.model.action;

public class ActionArgumentValue {

    private final String name;
    private final Object value;

    public ActionArgumentValue(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
