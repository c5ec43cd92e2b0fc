/*
 * Declares the roles for creating an account from a phone verification code and a password. The
 * model builds on the shared verification-code model, and the presenter pairs code-event
 * registration with getCode and register. The view controls the get-code and register buttons and
 * a progress indicator.
 */
package com.lorvinex.ttkvod.user.userinterface;

import com.lorvinex.ttkvod.user.model.ModelResponseListener;
import com.lorvinex.ttkvod.user.model.VerifyCodeModel;
import com.lorvinex.ttkvod.user.presenter.BasePresenter;
import com.lorvinex.ttkvod.user.view.BaseView;

public interface RegisterContract {
    interface Model extends VerifyCodeModel {
        void register(String account, String code, String password, ModelResponseListener listener);
    }

    interface Presenter extends BasePresenter {
        void registerCodeEventHandler();
        void unregisterCodeEventHandler();
        void getCode(String phone);
        void register(String account, String code, String password);
    }

    interface View extends BaseView {
        void setGetCodeBtnEnable(boolean enable);
        void setGetCodeBtnContent(String content);
        void setRegisterBtnClicked(boolean enable);
        void showProgress();
        void hideProgress();
    }
}
