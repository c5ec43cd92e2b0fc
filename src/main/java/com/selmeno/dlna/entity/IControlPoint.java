/*
 * Generic holder for a control point object, with get, set and destroy.
 */
package com.selmeno.dlna.entity;

/**
 * 多屏互动接入点
 *
 */
public interface IControlPoint<T> {
    void setControlPoint(T controlPoint);

    T getControlPoint();

    void destroy();
}
