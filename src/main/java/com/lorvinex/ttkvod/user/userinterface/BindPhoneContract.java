/*
 * Declares the model, presenter and view roles for binding a phone number with a verification
 * code. Model calls report back through a ModelResponseListener, presenter calls take none, and
 * the view is the find-password view unchanged.
 */
package com.lorvinex.ttkvod.user.userinterface;

import com.lorvinex.ttkvod.user.model.ModelResponseListener;
import com.lorvinex.ttkvod.user.model.VerifyCodeModel;
import com.lorvinex.ttkvod.user.presenter.BasePresenter;

public interface BindPhoneContract {
    interface Model extends VerifyCodeModel {
        void bindPhone(String phone, String code, ModelResponseListener listener);
    }

    interface Presenter extends BasePresenter {
        void registerCodeEventHandler();
        void unregisterCodeEventHandler();
        void getCode(String phone);
        void bindPhone(String phone, String code);
    }

    interface View extends FindPasswordContract.View {

    }
}
