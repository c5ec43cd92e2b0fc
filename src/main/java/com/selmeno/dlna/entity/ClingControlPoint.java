/*
 * Process-wide holder for the cling ControlPoint. It is null until setControlPoint is called and
 * again after destroy, so callers of getControlPoint must handle null.
 */
package com.selmeno.dlna.entity;

import org.fourthline.cling.controlpoint.ControlPoint;

/**
 * cling 的控制点
 */
public class ClingControlPoint implements IControlPoint<ControlPoint> {

    private static ClingControlPoint INSTANCE = null;
    private ControlPoint mControlPoint;

    private ClingControlPoint() {
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized ClingControlPoint getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ClingControlPoint();
        }
        return INSTANCE;
    }

    @Override
    public void setControlPoint(ControlPoint controlPoint) {
        mControlPoint = controlPoint;
    }

    @Override
    public ControlPoint getControlPoint() {
        return mControlPoint;
    }

    @Override
    public void destroy() {
        mControlPoint = null;
    }
}
