/*
 * Marker interface for presenters; it declares no methods.
 */
package com.lorvinex.ttkvod.user.presenter;

public interface BasePresenter {
}
