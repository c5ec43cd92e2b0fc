/*
 * Contract for requesting and verifying SMS codes, with explicit registration of the handler that
 * receives code results.
 */
package com.lorvinex.ttkvod.user.model;

public interface VerifyCodeModel extends BaseModel{
    void getCode(String phone, ModelResponseListener listener);

    void checkCode(String phone, String code,ModelResponseListener listener);

    boolean isGetCode();

    void registerCodeEventHandler();

    void unregisterCodeEventHandler();
}
