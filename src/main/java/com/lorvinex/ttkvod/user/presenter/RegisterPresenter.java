/*
 * Drives registration. getCode checks the phone number, asks the model to send a code and, once
 * that succeeds, runs a 60-second countdown that disables the get-code button. register validates
 * every field, including that a code was requested through the model. It then locks the register
 * button, calls the model, and on success sets RESULT_OK, opens CompleteBasicActivity and
 * finishes. The code event handler is registered and unregistered through the model, and
 * unregistering also cancels the countdown, so the two calls are meant to pair with the screen's
 * lifecycle.
 */
package com.lorvinex.ttkvod.user.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.qpstv.app.R;
import com.lorvinex.entity.BaseEntity;
import com.lorvinex.tools.TTKVODUtil;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.user.CompleteBasicActivity;
import com.lorvinex.ttkvod.user.model.ModelResponseListener;
import com.lorvinex.ttkvod.user.userinterface.RegisterContract;

public class RegisterPresenter implements RegisterContract.Presenter {
    private RegisterContract.View mView ;
    private RegisterContract.Model mModel ;
    /**
     * Countdown for the get-code button; startTimer replaces any running one, and
     * unregisterCodeEventHandler cancels it.
     */
    private CountDownTimer mDownTimer ;
    private BaseActivity mActivity ;
    public RegisterPresenter(BaseActivity activity,RegisterContract.View view,
                             RegisterContract.Model model){
        mView = TTKVODUtil.checkNotNull(view,"view 为空") ;
        mModel = TTKVODUtil.checkNotNull(model,"model 为空") ;
        mActivity = activity ;
    }

    @Override
    public void getCode(String phone) {
        // The phone format is checked with TTKVODUtil.isPhoneNum before any request, so an invalid
        // number never reaches the model.
        if(!TTKVODUtil.isPhoneNum(phone)){
            mView.showMessage("请输入有效的手机号码");
        }else{
            mModel.getCode(phone, new ModelResponseListener() {
                @Override
                public void onResponse(boolean isSucceed, Object... obj) {
                    if(isSucceed){
                        mView.showMessage("验证码已发送，请注意查收");
                        // The countdown starts only after the model reports the code as sent, so a
                        // failed request leaves the button enabled.
                        startTimer();
                    }else{
                        BaseEntity entity = (BaseEntity) obj[0] ;
                        mView.showMessage(entity.getErr_str());
                    }
                }
            });
        }
    }


    private void startTimer(){
        mView.setGetCodeBtnEnable(false);
        // Any earlier countdown is cancelled first, so that two timers never write to the button
        // at the same time.
        if(mDownTimer!=null){
            mDownTimer.cancel();
            mDownTimer = null ;
        }
        // A total of 60000 ms with a tick every 1000 ms; each tick shows the whole seconds left.
        mDownTimer = new CountDownTimer(60000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, for example 59400 ms gives 59; the clamp keeps the
                // label from going below 0.
                int time = (int) (millisUntilFinished/1000);
                if(time<=0) {
                    time = 0 ;
                }
                mView.setGetCodeBtnContent(time+"秒后重试");
            }

            @Override
            public void onFinish() {
                // At the end the button is enabled again and gets its original label back.
                mView.setGetCodeBtnEnable(true);
                mView.setGetCodeBtnContent("获取验证码");
            }
        } ;
        mDownTimer.start();
    }


    @Override
    public void register(String phone, String password,String code) {
        if(checkInput(phone,password,code)){
            // The register button is disabled during the request to block repeat submissions, and
            // the response restores it and hides progress before the outcome is handled.
            mView.setRegisterBtnClicked(false);
            mView.showProgress();
            mModel.register(phone, password, code, new ModelResponseListener() {
                @Override
                public void onResponse(boolean isSucceed, Object... obj) {
                    mView.setRegisterBtnClicked(true);
                    mView.hideProgress();
                    if(isSucceed){
                        mView.showMessage("注册成功");
                        // RESULT_OK is set first, then the complete-basic screen is started from
                        // this activity just before it finishes.
                        mActivity.setResult(Activity.RESULT_OK);
                        gotoCompleteBasic();
                        mActivity.finish();
                    }else{
                        BaseEntity entity = (BaseEntity) obj[0] ;
                        mView.showMessage(entity.getErr_str());
                    }
                }
            });
        }
    }

    private void gotoCompleteBasic(){
        Intent intent = new Intent(mActivity, CompleteBasicActivity.class);
        mActivity.startActivity(intent);
    }


    @Override
    public void registerCodeEventHandler() {
        mModel.registerCodeEventHandler();
    }


    @Override
    public void unregisterCodeEventHandler() {
        mModel.unregisterCodeEventHandler();
        if(mDownTimer!=null){
            mDownTimer.cancel();
            mDownTimer = null ;
        }
    }




    /**
     * Checks run in order and the first failure shows its message and returns false. The model's
     * isGetCode check comes before the code-empty check, so a typed code is still rejected if no
     * code was requested.
     */
    private boolean checkInput(String phone, String pwd,String code) {
        boolean isOk = false ;
        if(TextUtils.isEmpty(phone)){
            mView.showMessage("请输入手机号码");
        }else if(!TTKVODUtil.isPhoneNum(phone)){
            mView.showMessage("请输入有效的手机号码");
        }else if(TextUtils.isEmpty(pwd)){
            mView.showMessage("请输入6-18位密码");
        }else if(pwd.length()<mActivity.getResources().getInteger(R.integer.password_min_length)){
            mView.showMessage("密码至少需要"+mActivity.getResources().getInteger(R.integer.password_min_length)+"位");
        }else if(!mModel.isGetCode()){
            mView.showMessage("您还未获取验证码");
        }else if(TextUtils.isEmpty(code)){
            mView.showMessage("请输入验证码");
        }else{
            isOk = true ;
        }
        return isOk ;
    }
}
