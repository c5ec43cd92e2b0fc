// Stand-in for Cling's StateVariableValue (org.fourthline.cling.model.state): the current value of
// one evented state variable (e.g. "LastChange").
package org.fourthline.cling.model.state;

public class StateVariableValue {

    private final String name;
    private final Object value;

    public StateVariableValue(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value.toString();
    }
}
