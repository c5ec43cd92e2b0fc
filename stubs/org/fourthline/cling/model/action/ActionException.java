// Stand-in for Cling's ActionException (org.fourthline.cling.model.action): a UPnP error
// (error code and description) returned by a device for an action.
package org.fourthline.cling.model.action;

public class ActionException extends Exception {

    private final int errorCode;

    public ActionException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
