/*
 * Runs the password-recovery screen in two stages. Requesting a code first asks the model whether
 * the phone is bound, and only a bound number gets an SMS code and a 60-second countdown on the
 * button. Submitting validates the input, has the server check the code, and on success opens
 * EditUserDataActivity with the phone and the returned key, then closes this screen. The screen
 * must forward code-event registration to the model.
 */
package com.lorvinex.ttkvod.user.presenter;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.qpstv.app.R;
import com.lorvinex.entity.BaseEntity;
import com.lorvinex.tools.TTKVODUtil;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.user.EditUserDataActivity;
import com.lorvinex.ttkvod.user.model.ModelResponseListener;
import com.lorvinex.ttkvod.user.userinterface.FindPasswordContract;

public class FindPasswordPresenter implements FindPasswordContract.Presenter {
    private BaseActivity mActivity;
    private FindPasswordContract.Model mModel;
    private FindPasswordContract.View mView;
    private CountDownTimer mDownTimer;

    public FindPasswordPresenter(BaseActivity activity,FindPasswordContract.View view, FindPasswordContract.Model model) {
        this.mView = TTKVODUtil.checkNotNull(view, "view 为空");
        this.mModel = TTKVODUtil.checkNotNull(model, "model 为空");
        this.mActivity = activity;
        mView.setTitle("找回密码");
    }

    @Override
    public void getCode(final String phone) {
        // Disabled against repeat taps; every branch, including both failure paths, turns it back
        // on.
        mView.setGetCodeBtnClickable(false);
        if (!TTKVODUtil.isPhoneNum(phone)) {
            mView.showMessage("请输入有效的手机号码");
            mView.setGetCodeBtnClickable(true);
            return;
        }
        mModel.checkPhoneBinded(phone, new ModelResponseListener() {
            @Override
            public void onResponse(boolean isSucceed, Object... data) {
                if(isSucceed){
                    // The SMS request is nested inside the bind check, so an unbound number never
                    // receives a code.
                    mModel.getCode(phone, new ModelResponseListener() {
                        @Override
                        public void onResponse(boolean isSucceed, Object... data) {
                            mView.setGetCodeBtnClickable(true);
                            if (isSucceed) {
                                startTimer();
                                mView.showMessage("验证码已发送，请注意查收");
                            } else {
                                BaseEntity baseEntity = (BaseEntity)data[0];
                                mView.showMessage(baseEntity.getErr_str());
                            }
                        }
                    });
                }else{
                    BaseEntity baseEntity = (BaseEntity)data[0];
                    // Status -1 from the bind check shows the unbind hint from resources instead
                    // of the server's message.
                    if(baseEntity.getS() == -1){
                        mView.showUnbindHint(mActivity.getString(R.string.unbind_phone_hint));
                    }else{
                        mView.showMessage(baseEntity.getErr_str());
                    }

                    mView.setGetCodeBtnClickable(true);
                }
            }
        });
    }

    private void startTimer() {
        mView.setGetCodeBtnEnable(false);
        if (mDownTimer != null) {
            mDownTimer.cancel();
            mDownTimer = null;
        }
        // Same countdown as binding: 60 s with 1 s ticks, the label showing whole seconds left,
        // for example 9800 ms shows 9.
        mDownTimer = new CountDownTimer(60000L, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                int time = (int) (millisUntilFinished / 1000);
                if (time <= 0) {
                    time = 0;
                }
                mView.setGetCodeBtnContent(time + "秒后重试");
            }

            @Override
            public void onFinish() {
                mView.setGetCodeBtnEnable(true);
                mView.setGetCodeBtnContent("获取验证码");
            }
        };
        mDownTimer.start();
    }

    @Override
    public void findPassword(final String phone, String code) {
        // Nothing is sent unless checkInput passes, and checkInput has already shown the reason.
        if(checkInput(phone,code)){
            mModel.checkCode(phone, code, new ModelResponseListener() {
                @Override
                public void onResponse(boolean isSucceed, Object... data) {
                    if(isSucceed){
                        // data[0] is the phone and data[1] the key passed on as find_password_key.
                        gotoEditPassword((String)data[0],(String)data[1]);
                        // The edit screen is started before this one finishes, so the user lands
                        // there.
                        mActivity.finish();
                    }else{
                        BaseEntity baseEntity = (BaseEntity)data[0];
                        mView.showMessage(baseEntity.getErr_str());
                    }
                }
            });
        }
    }

    private void gotoEditPassword(String phone,String key){
        Intent intent = new Intent(mActivity, EditUserDataActivity.class);
        // The edit screen receives edit type 2, the find-password flag, the phone and the key as
        // extras.
        intent.putExtra("edit_type",2);
        intent.putExtra("is_find_password",true);
        intent.putExtra("phone",phone);
        intent.putExtra("find_password_key",key);
        mActivity.startActivity(intent);
    }

    @Override
    public void registerCodeEventHandler() {
        mModel.registerCodeEventHandler();
    }

    @Override
    public void unregisterCodeEventHandler() {
        mModel.unregisterCodeEventHandler();
    }

    /**
     * Checks run in order and only the first failure is shown: empty phone, invalid phone, no code
     * requested yet, empty code. For example, a valid number with a typed code but no prior
     * request fails on the third check.
     */
    private boolean checkInput(String phone, String code) {
        boolean flag = false;
        if (TextUtils.isEmpty(phone)) {
            mView.showMessage("请输入手机号码");
        } else if (!TTKVODUtil.isPhoneNum(phone)) {
            mView.showMessage("请输入有效的手机号码");
        } else if (!mModel.isGetCode()) {
            mView.showMessage("您还未获取验证码");
        } else if (TextUtils.isEmpty(code)) {
            mView.showMessage("请输入验证码");
        } else {
            flag = true;
        }
        return flag;
    }
}
