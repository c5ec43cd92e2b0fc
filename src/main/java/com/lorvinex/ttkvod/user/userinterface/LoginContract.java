/*
 * Declares the roles for signing in, either with account and password or through sinaLogin and
 * qqLogin, which each take an id and an access token. Model calls report through a
 * ModelResponseListener. The presenter adds moves to the register and find-password screens and an
 * onRegistOk hook, and the view shows progress and sets the account field.
 */
package com.lorvinex.ttkvod.user.userinterface;

import com.lorvinex.ttkvod.user.model.BaseModel;
import com.lorvinex.ttkvod.user.model.ModelResponseListener;
import com.lorvinex.ttkvod.user.presenter.BasePresenter;
import com.lorvinex.ttkvod.user.view.BaseView;

public interface LoginContract {
    interface Model extends BaseModel {
        void login(String account, String password, ModelResponseListener listener);
        void sinaLogin(String uid, String accessToken, ModelResponseListener listener);
        void qqLogin(String openId, String accessToken, ModelResponseListener listener);
    }

    interface Presenter extends BasePresenter {
        void login(String account, String password);
        void sinaLogin(String uid, String accessToken);
        void qqLogin(String openId, String accessToken);
        void gotoRegister();
        void gotoFindPassword();
        void onRegistOk();
    }

    interface View extends BaseView {
        void showProgress();
        void hideProgress();
        void setAccount(String account);
    }
}
