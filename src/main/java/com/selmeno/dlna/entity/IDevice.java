/*
 * Wraps a device object of type T, which getDevice exposes.
 */
package com.selmeno.dlna.entity;

/**
 * 接入的设备
 *
 */
public interface IDevice<T> {

    T getDevice();
}
