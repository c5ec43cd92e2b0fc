/*
 * Mutable holder of a typed response value, with a getter and a setter.
 */
package com.selmeno.dlna.entity;

/**
 * 请求回调
 */
public interface IResponse<T> {

    T getResponse();

    void setResponse(T t);

}
