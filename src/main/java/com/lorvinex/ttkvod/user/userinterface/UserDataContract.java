/*
 * Declares the roles for a user profile screen: loading data for a numeric user id, changing name,
 * phone and avatar, cancelling an avatar upload and logging out. Only getUserData and updateAvatar
 * report through a ModelResponseListener, while setNewName, setNewPhone and logout take none.
 */
package com.lorvinex.ttkvod.user.userinterface;

import com.lorvinex.ttkvod.user.model.BaseModel;
import com.lorvinex.ttkvod.user.model.ModelResponseListener;
import com.lorvinex.ttkvod.user.presenter.BasePresenter;
import com.lorvinex.ttkvod.user.view.BaseView;

public interface UserDataContract {
    interface Model extends BaseModel {
        void getUserData(int uid, ModelResponseListener listener);
        void setNewName(String newName);
        void setNewPhone(String newPhone);
        void updateAvatar(String path, ModelResponseListener listener);
        void cancleUpdateAvatar();

        void logout();
    }

    interface Presenter extends BasePresenter {
        void start(int userId);
        void refreshUI();
        void updateAvatar(String path);
        void updateName(String newName);
        void updatePhone(String newPhone);
        void cancleUpdateAvatar();

        void logout();
    }

    /**
     * Besides a setter for each profile field, the view can show or hide the phone and
     * registration date and toggle progress.
     */
    interface View extends BaseView {
        void setName(String name);
        void setPhone(String phone);
        void setHeader(String filePath);
        void setIdentity(boolean b);
        void setRegTime(String regTime);
        void showPhone(boolean b);
        void showRegistDate(boolean b);
        void showProgress();
        void hideProgress();
    }
}
