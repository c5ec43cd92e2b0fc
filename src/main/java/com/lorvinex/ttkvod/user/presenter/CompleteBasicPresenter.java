/*
 * Handles the profile-completion screen: it requires both a nickname and an avatar, sends them to
 * the model in one request while showing progress, and on success saves them into the login
 * account and UserDataManager and closes the screen. isUploadHead marks the request as in flight,
 * so cancleUpdateAvatar only reaches the model while one is pending.
 */
package com.lorvinex.ttkvod.user.presenter;

import android.text.TextUtils;

import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.BaseEntity;
import com.lorvinex.entity.TTKAccount;
import com.lorvinex.tools.TTKVODUtil;
import com.lorvinex.tools.UserDataManager;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.user.model.ModelResponseListener;
import com.lorvinex.ttkvod.user.userinterface.CompleteBasicContract;

public class CompleteBasicPresenter implements CompleteBasicContract.Presenter{
    private CompleteBasicContract.Model mModel;
    private CompleteBasicContract.View mView;
    private BaseActivity mActivity;
    /**
     * True from the start of updateBasic until its response arrives.
     */
    private boolean isUploadHead;
    public CompleteBasicPresenter(BaseActivity activity,CompleteBasicContract.View view, CompleteBasicContract.Model model) {
        this.mView = TTKVODUtil.checkNotNull(view, "view 为空");
        this.mModel = TTKVODUtil.checkNotNull(model, "model 为空");
        this.mActivity = activity;
    }

    @Override
    public void updateBasic(String nickName, String avatar) {
        // Nickname is checked before avatar, so with both empty only the nickname prompt is shown.
        if(TextUtils.isEmpty(nickName)){
            mView.showMessage("请输入昵称");
            return;
        }
        if(TextUtils.isEmpty(avatar)){
            mView.showMessage("请选择头像");
            return;
        }
        mView.showProgerss();
        isUploadHead = true;
        mModel.updateBasic(nickName, avatar, new ModelResponseListener() {
            @Override
            public void onResponse(boolean isSucceed, Object... data) {
                mView.hideProgress();
                isUploadHead = false;
                if(isSucceed){
                    // Success is expected to carry the saved avatar as data[0] and the nickname as
                    // data[1].
                    updateCurrentUserData((String)data[0],(String)data[1]);
                    mActivity.finish();
                }else{
                    BaseEntity baseEntity = (BaseEntity)data[0];
                    mView.showMessage(baseEntity.getErr_str());
                }
            }
        });
    }

    private void updateCurrentUserData(String head, String nickname) {
        TTKAccount account = TTKVodConfig.getLoginAccount();
        // With no logged-in account nothing is stored, but the screen still closes.
        if(account != null){
            account.setAvatar(head);
            account.setNickname(nickname);
            TTKVodConfig.setLoginAccount(account);
            UserDataManager.getInstance().updateUserData(account);
        }
    }

    @Override
    public void cancleUpdateAvatar() {
        if(isUploadHead){
            mModel.cancleUpdateAvatar();
        }
    }
}
