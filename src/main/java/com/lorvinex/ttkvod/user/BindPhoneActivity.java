/*
 * Lets the user bind a phone number to the logged-in account. The code button asks SMSSDK to send
 * a verification code and starts a 60-second countdown. A Timer thread ticks once a second and
 * posts messages to a Handler, which rewrites the button text from the ticks. While the countdown
 * runs, isGetCode blocks repeat requests. Confirm sends the phone, code and password to
 * UserHttpManager; on success it stores the phone on the login account and returns it to the
 * caller.
 */
package com.lorvinex.ttkvod.user;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.SMSSDK;

import com.qpstv.app.R;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.BaseEntity;
import com.lorvinex.http.AbstractHttpRepsonse;
import com.lorvinex.http.UserHttpManager;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.TTKApplication;

import java.util.Timer;
import java.util.TimerTask;

public class BindPhoneActivity extends BaseActivity {

    public static final String EXTRA_PHONE="extra_phone";
    /**
     * Country code passed as the first argument to SMSSDK.getVerificationCode, ahead of the phone
     * number.
     */
    private String mCountry="86";
    /**
     * True from a code request until the handler receives the end-of-countdown message, so taps on
     * the code button in between are ignored.
     */
    boolean isGetCode=false;
    /**
     * Countdown length in one-second ticks, shared by the timer task and the handler text.
     */
    int maxTime=60;
    int curTime;
    Timer timer;
    EditText phoneInput;
    EditText inputAuthCode;
    EditText inputPassWord;
    TextView authCodeText;
    View confimBtn;
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is a tick showing the seconds left, e.g. curTime 15 gives "45秒后重发"; any
            // other message ends the countdown and re-enables requests.
            if(msg.what==1){
                authCodeText.setText(((maxTime-curTime)+"秒后重发"));
            }else {
                isGetCode=false;
                authCodeText.setText("获取验证码");
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected void initialize() {

    }

    @Override
    protected void initView() {
        phoneInput = (EditText) findViewById(R.id.phoneInput);
        inputAuthCode = (EditText) findViewById(R.id.inputAuthCode);
        inputPassWord = (EditText) findViewById(R.id.inputPassWord);
        authCodeText = (TextView) findViewById(R.id.authCodeText);
        confimBtn = findViewById(R.id.confimBtn);

        authCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String phone = phoneInput.getText().toString().trim();
                // Only the length is checked: under 11 characters after trim is rejected, and
                // longer input is accepted.
                if(phone.length()<11){
                    showMsg("请输入正确的手机号");
                }else if(!isGetCode){
                    isGetCode=true;
                    // The SDK is initialised with the configured key and secret on every request,
                    // right before the code is requested.
                    SMSSDK.initSDK(TTKApplication.getInstance(), TTKVodConfig.getSmsAppkey(),TTKVodConfig.getSmsAppsecret());
                    SMSSDK.getVerificationCode(mCountry, phone);
                    startTimer();
                }
            }
        });

        confimBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String phone = phoneInput.getText().toString().trim();
                String code = inputAuthCode.getText().toString().trim();
                // Checks run in order and stop at the first failure: phone at least 11 characters,
                // code at least 4, then password at least 6, all after trim.
                if(phone.length()<11){
                    showMsg("请输入正确的手机号");
                }else if(code.length()<4){
                    showMsg("请输入正确的验证码");
                }else {
                    String password = inputPassWord.getText().toString().trim();
                    if(password.length()<6){
                        showMsg("密码至少6位");
                    }else {
                        UserHttpManager.getInstance().bindPhone(phone, code, password, new AbstractHttpRepsonse() {
                            @Override
                            public void onSucces(Object obj, boolean cache) {
                                BaseEntity entity= (BaseEntity) obj;
                                // An entity status other than 1 counts as failure, and the
                                // server's error string is shown.
                                if(entity.getS()!=1){
                                    showMsg(entity.getErr_str());
                                }else {
                                    showMsg("绑定成功");
                                    // Updates the cached login account, then returns the phone
                                    // under EXTRA_PHONE with RESULT_OK before closing.
                                    TTKVodConfig.getLoginAccount().setPhone(phone);
                                    Intent intent=new Intent();
                                    intent.putExtra(EXTRA_PHONE,phone);
                                    setResult(RESULT_OK,intent);
                                    finish();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * The first run has zero delay, so the button shows 59 at once. At curTime 60 it shows 0, and
     * the next tick (61 > 60) sends message 0 and cancels both the task and its own Timer.
     */
    private void startTimer(){
        curTime=0;
        final Timer t=new Timer();
        // The field lets stopTimer cancel it, while the task cancels through the local t so it
        // always stops the Timer it belongs to.
        timer=t;
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                curTime++;
                if(curTime>maxTime){
                    handler.sendEmptyMessage(0);
                    cancel();
                    t.cancel();
                }else {
                    handler.sendEmptyMessage(1);
                }
            }
        },0,1000);
    }

    /**
     * Does nothing when no timer was started or it was already stopped.
     */
    private void stopTimer(){
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks so the Timer thread posts no more text updates once the activity is
        // gone.
        stopTimer();
    }
}
