/*
 * Declares the roles for recovering a password through a phone verification code. The model adds
 * checkPhoneBinded to the shared verification-code model, and the presenter pairs code-event
 * registration with getCode and findPassword.
 */
package com.lorvinex.ttkvod.user.userinterface;

import com.lorvinex.ttkvod.user.model.ModelResponseListener;
import com.lorvinex.ttkvod.user.model.VerifyCodeModel;
import com.lorvinex.ttkvod.user.presenter.BasePresenter;
import com.lorvinex.ttkvod.user.view.BaseView;

public interface FindPasswordContract {
    interface Model extends VerifyCodeModel {
        void checkPhoneBinded(String phone, ModelResponseListener listener);
    }

    interface Presenter extends BasePresenter {
        void registerCodeEventHandler();
        void unregisterCodeEventHandler();
        void getCode(String phone);
        void findPassword(String phone, String code);
    }

    /**
     * BindPhoneContract.View extends this unchanged, so any method added here must also be
     * provided by phone-binding screens.
     */
    interface View extends BaseView {
        void setGetCodeBtnEnable(boolean enable);
        void setGetCodeBtnContent(String content);
        void setGetCodeBtnClickable(boolean b);
        void setTitle(String s);
        void showUnbindHint(String msg);
    }
}
