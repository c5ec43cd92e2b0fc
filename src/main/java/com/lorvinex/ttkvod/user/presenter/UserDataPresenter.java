/*
 * Loads one user's profile through the model and pushes it into the view. start keeps the uid so
 * that refreshUI can fetch the same profile again. refreshView sets whether the profile is the
 * signed-in user's own, and shows the phone and registration date only for login type 0. Changes
 * to name and phone update the view at once and pass the value to the model without waiting for an
 * answer. Avatar upload sets a flag while it runs, so a cancel takes effect only during an upload.
 */
package com.lorvinex.ttkvod.user.presenter;

import android.text.TextUtils;

import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.BaseEntity;
import com.lorvinex.entity.TTKAccount;
import com.lorvinex.tools.ComputingTime;
import com.lorvinex.tools.TTKVODUtil;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.user.model.ModelResponseListener;
import com.lorvinex.ttkvod.user.userinterface.UserDataContract;

public class UserDataPresenter implements UserDataContract.Presenter {
    private UserDataContract.View mView ;
    private UserDataContract.Model mModel ;
    private BaseActivity mActivity ;
    /**
     * Set by start and reused by refreshUI; calling refreshUI before start uses the int default 0.
     */
    private int mUid ;
    /**
     * True from the avatar request until its response; cancleUpdateAvatar acts only while it is
     * true.
     */
    private boolean isUpdateAvatar;
    public UserDataPresenter(BaseActivity activity,UserDataContract.View view,
                             UserDataContract.Model model){
        mView = TTKVODUtil.checkNotNull(view,"view 为空") ;
        mModel = TTKVODUtil.checkNotNull(model,"model 为空") ;
        mActivity = activity ;
    }


    @Override
    public void start(int uid) {
        mUid = uid ;
        mModel.getUserData(uid, new ModelResponseListener() {
            @Override
            public void onResponse(boolean isSucceed, Object... obj) {
                if(isSucceed){
                    TTKAccount accountData = (TTKAccount) obj[0] ;
                    // A successful response with null data leaves the view unchanged.
                    if(accountData!=null){
                        refreshView(accountData);
                    }
                }else{
                    BaseEntity entity = (BaseEntity) obj[0] ;
                    mView.showMessage(entity.getErr_str());
                }
            }
        });
    }

    private void refreshView(TTKAccount accountData){
        // Identity is true when the profile's id equals the stored user id, that is, the user is
        // viewing their own profile.
        mView.setIdentity(TTKVodConfig.getUserId()==accountData.getId());
        mView.setHeader(accountData.getAvatar());
        mView.setName(accountData.getNickname());
        // For login type 0 the phone is shown through TTKVODUtil.phoneMosaics and regtime is
        // formatted as yyyy-MM-dd by ComputingTime.getInitTime; other login types hide both rows.
        if(TTKVodConfig.getLoginType()==0){
            mView.showPhone(true);
            mView.showRegistDate(true);
            mView.setPhone(TTKVODUtil.phoneMosaics(accountData.getPhone()));
            mView.setRegTime(ComputingTime.getInitTime("yyyy-MM-dd",accountData.getRegtime()));
        }else{
            mView.showPhone(false);
            mView.showRegistDate(false);
        }
    }

    @Override
    public void refreshUI() {
        // Same fetch and handling as start, using the uid stored there.
        mModel.getUserData(mUid, new ModelResponseListener() {
            @Override
            public void onResponse(boolean isSucceed, Object... obj) {
                if(isSucceed){
                    TTKAccount accountData = (TTKAccount) obj[0] ;
                    if(accountData!=null){
                        refreshView(accountData);
                    }
                }else{
                    BaseEntity entity = (BaseEntity) obj[0] ;
                    mView.showMessage(entity.getErr_str());
                }
            }
        });
    }


    @Override
    public void updatePhone(String phone) {
        // An empty phone is ignored; otherwise the view shows it right away and the model only
        // records the new value.
        if(!TextUtils.isEmpty(phone)){
            mView.showPhone(true);
            mView.setPhone(TTKVODUtil.phoneMosaics(phone));
            mModel.setNewPhone(phone);
        }
    }

    @Override
    public void logout() {
        // The model logs out before the activity finishes.
        mModel.logout();
        mActivity.finish();
    }


    @Override
    public void updateName(String name) {
        // An empty name is ignored; otherwise the view and the model are updated together.
        if(!TextUtils.isEmpty(name)){
            mView.setName(name);
            mModel.setNewName(name);
        }
    }

    @Override
    public void updateAvatar(String imgPath) {
        if(!TextUtils.isEmpty(imgPath)){
            isUpdateAvatar = true;
            mView.showProgress();
            mModel.updateAvatar(imgPath, new ModelResponseListener() {
                @Override
                public void onResponse(boolean isSucceed, Object... obj) {
                    // The flag is cleared on any response, so a later cancel does nothing.
                    isUpdateAvatar = false;
                    mView.hideProgress();
                    if(isSucceed){
                        mView.showMessage("头像修改成功");
                        // On success the first extra argument is the new avatar as a String, which
                        // is passed to setHeader.
                        mView.setHeader((String)obj[0]);
                    }else{
                        BaseEntity entity = (BaseEntity) obj[0] ;
                        mView.showMessage(entity.getErr_str());
                    }
                }
            });
        }
    }

    @Override
    public void cancleUpdateAvatar() {
        // Only while an upload is running: hides progress and asks the model to cancel it.
        if(isUpdateAvatar){
            mView.hideProgress();
            mModel.cancleUpdateAvatar();
        }
    }
}
