// Stand-in for Cling's CancelReason (org.fourthline.cling.model.gena): why a subscription ended
// without being asked to (null when the control point ended it itself).
package org.fourthline.cling.model.gena;

public enum CancelReason {
    DEVICE_WAS_REMOVED
}
