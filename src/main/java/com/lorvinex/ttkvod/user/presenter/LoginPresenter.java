/*
 * Connects the login screen's view to its model. The constructor fills in a stored account when
 * the login type is 0. Account login is validated first, while the QQ and Sina logins are not. All
 * three show progress, call the model asynchronously and wait for its listener. On success the
 * host activity finishes with RESULT_OK; on failure the view shows the error string of the
 * BaseEntity that the model returns. Registration is opened for a result, and onRegistOk closes
 * this screen with RESULT_OK as well.
 */
package com.lorvinex.ttkvod.user.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qpstv.app.R;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.BaseEntity;
import com.lorvinex.tools.TTKVODUtil;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.user.FindPasswordActivity;
import com.lorvinex.ttkvod.user.RegisterActivity;
import com.lorvinex.ttkvod.user.model.ModelResponseListener;
import com.lorvinex.ttkvod.user.userinterface.LoginContract;

public class LoginPresenter implements LoginContract.Presenter {
    private LoginContract.View mView;
    private LoginContract.Model mModel;
    /**
     * Host activity: its setResult and finish close the login screen, and its resources supply the
     * minimum password length used in checkInput.
     */
    private BaseActivity mActivity ;
    public LoginPresenter(BaseActivity activity, LoginContract.View view,
                          LoginContract.Model model) {
        mView = TTKVODUtil.checkNotNull(view, "view 为空");
        mModel = TTKVODUtil.checkNotNull(model, "model 为空") ;
        mActivity = activity;
        // Only login type 0 fills in the stored "loginAccount" value; a null or empty value leaves
        // the account field as it is.
        if(TTKVodConfig.getLoginType()==0){
            String account = TTKVodConfig.getStringByKey("loginAccount");
            if(!TextUtils.isEmpty(account)){
                mView.setAccount(account);
            }
        }
    }


    /**
     * When registration comes back OK, this screen also finishes with RESULT_OK, so its own caller
     * gets the same result as after a normal login.
     */
    @Override
    public void onRegistOk() {
        mActivity.setResult(Activity.RESULT_OK);
        mActivity.finish();
    }

    @Override
    public void login(String phone, String password) {
        // When validation fails nothing is sent, because checkInput has already shown the reason.
        if(checkInput(phone,password)){
            mView.showProgress();
            mModel.login(phone, password, new ModelResponseListener() {
                @Override
                public void onResponse(boolean isSucceed, Object... obj) {
                    // Progress is hidden before the branch, so the spinner goes away on success
                    // and on failure alike.
                    mView.hideProgress();
                    if(isSucceed){
                        mActivity.setResult(Activity.RESULT_OK);
                        mActivity.finish();
                    }else{
                        // On failure the model passes a BaseEntity as the first extra argument,
                        // and its error string is shown.
                        BaseEntity entity = (BaseEntity) obj[0] ;
                        mView.showMessage(entity.getErr_str());
                    }
                }
            });
        }
    }

    /**
     * Third-party login skips checkInput: openId and access_token go straight to the model, with
     * the same progress and result handling as login.
     */
    @Override
    public void qqLogin(String openId, String access_token) {
        mView.showProgress();
        mModel.qqLogin(openId, access_token, new ModelResponseListener() {
            @Override
            public void onResponse(boolean isSucceed, Object... obj) {
                mView.hideProgress();
                if(isSucceed){
                    mActivity.setResult(Activity.RESULT_OK);
                    mActivity.finish();
                }else{
                    BaseEntity entity = (BaseEntity) obj[0] ;
                    mView.showMessage(entity.getErr_str());
                }
            }
        });
    }

    /**
     * Same flow as qqLogin, but through the model's Sina login.
     */
    @Override
    public void sinaLogin(String openId, String access_token) {
        mView.showProgress();
        mModel.sinaLogin(openId, access_token, new ModelResponseListener() {
            @Override
            public void onResponse(boolean isSucceed, Object... obj) {
                mView.hideProgress();
                if(isSucceed){
                    mActivity.setResult(Activity.RESULT_OK);
                    mActivity.finish();
                }else{
                    BaseEntity entity = (BaseEntity) obj[0] ;
                    mView.showMessage(entity.getErr_str());
                }
            }
        });
    }

    @Override
    public void gotoRegister() {
        // Started for a result with request code 1, unlike the find-password screen below, which
        // is started plainly and returns nothing here.
        Intent intent = new Intent(mActivity, RegisterActivity.class);
        mActivity.startActivityForResult(intent,1);
    }

    @Override
    public void gotoFindPassword() {
        Intent intent = new Intent(mActivity, FindPasswordActivity.class);
        mActivity.startActivity(intent);
    }




    /**
     * Runs three checks in order: account empty, password empty, password shorter than
     * R.integer.password_min_length. The first check that fails shows its message and returns
     * false. For example, with a minimum of 6, the password "abcd" passes the empty check and
     * fails the length check.
     */
    private boolean checkInput(String phone,String password){
        boolean isOk = false;
        if(TextUtils.isEmpty(phone)){
            mView.showMessage("请输入账号");
        }else if(TextUtils.isEmpty(password)){
            mView.showMessage("请输入6-18位密码");
        }else if(password.length()<mActivity.getResources().getInteger(R.integer.password_min_length)){
            mView.showMessage("密码至少需要"+mActivity.getResources().getInteger(R.integer.password_min_length)+"位");
        }else{
            isOk = true ;
        }
        return isOk;
    }
}
