/*
 * Root view contract whose only method shows a text message.
 */
package com.lorvinex.ttkvod.user.view;

public interface BaseView {
    void showMessage(String msg);
}
