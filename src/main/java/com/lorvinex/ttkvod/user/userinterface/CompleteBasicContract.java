/*
 * Declares the model, presenter and view roles for saving a nickname and avatar. The presenter's
 * updateBasic mirrors the model's without a listener, and cancleUpdateAvatar passes through both
 * layers. The view offers progress control and setters for both fields.
 */
package com.lorvinex.ttkvod.user.userinterface;

import com.lorvinex.ttkvod.user.model.BaseModel;
import com.lorvinex.ttkvod.user.model.ModelResponseListener;
import com.lorvinex.ttkvod.user.presenter.BasePresenter;
import com.lorvinex.ttkvod.user.view.BaseView;

public interface CompleteBasicContract {
    interface Model extends BaseModel {
        void updateBasic(String nickname, String avatar, ModelResponseListener listener);
        void cancleUpdateAvatar();
    }

    interface Presenter extends BasePresenter {
        void updateBasic(String nickname, String avatar);
        void cancleUpdateAvatar();
    }

    interface View extends BaseView {
        void showProgerss();
        void hideProgress();
        void setNickname(String nickname);
        void setAvatar(String avatar);
    }
}
