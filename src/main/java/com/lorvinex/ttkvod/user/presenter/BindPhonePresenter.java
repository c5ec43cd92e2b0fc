/*
 * Drives the bind-phone screen: it validates the number, asks the model for an SMS code, runs a
 * 60-second countdown on the code button, then binds the phone and returns it to the calling
 * activity. The screen must forward registerCodeEventHandler and unregisterCodeEventHandler so the
 * model can receive code results. The button has two states: clickable is switched off only while
 * a request is pending, enabled is switched off for the whole countdown.
 */
package com.lorvinex.ttkvod.user.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;

import com.lorvinex.entity.BaseEntity;
import com.lorvinex.tools.TTKVODUtil;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.user.model.ModelResponseListener;
import com.lorvinex.ttkvod.user.userinterface.BindPhoneContract;

public class BindPhonePresenter implements BindPhoneContract.Presenter {
    private BaseActivity mActivity;
    BindPhoneContract.Model mModel;
    private BindPhoneContract.View mView;
    private CountDownTimer mDownTimer;

    public BindPhonePresenter(BaseActivity activity, BindPhoneContract.View view, BindPhoneContract.Model model) {
        // View and model are required; the activity is not checked but is needed after a
        // successful bind.
        this.mView = TTKVODUtil.checkNotNull(view, "view 为空");
        this.mModel = TTKVODUtil.checkNotNull(model, "model 为空");
        this.mActivity = activity;
        mView.setTitle("绑定手机");
    }

    private void startTimer() {
        mView.setGetCodeBtnEnable(false);
        // Cancels any running countdown so only one timer ever updates the button.
        if (mDownTimer != null) {
            mDownTimer.cancel();
            mDownTimer = null;
        }
        // 60 s in 1 s ticks; for example 42700 ms remaining truncates to 42 seconds shown.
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
                // Re-enables the button and restores its label when the countdown ends.
                mView.setGetCodeBtnEnable(true);
                mView.setGetCodeBtnContent("获取验证码");
            }
        };
        mDownTimer.start();
    }

    @Override
    public void getCode(final String phone) {
        // Blocks repeat taps; every path below restores clickability.
        mView.setGetCodeBtnClickable(false);
        if (!TTKVODUtil.isPhoneNum(phone)) {
            mView.showMessage("请输入有效的手机号码");
            mView.setGetCodeBtnClickable(true);
            return;
        }
        mModel.getCode(phone, new ModelResponseListener() {
            @Override
            public void onResponse(boolean isSucceed, Object... data) {
                mView.setGetCodeBtnClickable(true);
                if (isSucceed) {
                    // The countdown starts only after the model reports the code was sent.
                    startTimer();
                    mView.showMessage("验证码已发送，请注意查收");
                } else {
                    // Failures are expected to carry a BaseEntity in data[0].
                    BaseEntity baseEntity = (BaseEntity) data[0];
                    mView.showMessage(baseEntity.getErr_str());
                }
            }
        });
    }

    @Override
    public void bindPhone(final String phone, String code) {
        mModel.bindPhone(phone, code, new ModelResponseListener() {
            @Override
            public void onResponse(boolean isSucceed, Object... data) {
                if (isSucceed) {
                    mView.showMessage("绑定成功");
                    Intent intent = new Intent();
                    intent.putExtra("extra_phone", phone);
                    // Returns the bound number to the caller under extra_phone with RESULT_OK,
                    // then closes the screen.
                    mActivity.setResult(Activity.RESULT_OK, intent);
                    mActivity.finish();
                } else {
                    BaseEntity baseEntity = (BaseEntity) data[0];
                    mView.showMessage(baseEntity.getErr_str());
                }
            }
        });
    }

    @Override
    public void registerCodeEventHandler() {
        mModel.registerCodeEventHandler();
    }

    @Override
    public void unregisterCodeEventHandler() {
        mModel.unregisterCodeEventHandler();
    }

}
