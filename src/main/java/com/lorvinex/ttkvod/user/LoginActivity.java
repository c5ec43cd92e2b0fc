/*
 * Runs the login screen: it collects an account and password, enables the login button only when
 * both are filled and the password meets a minimum length resource, and hands login, registration
 * and password-recovery requests to a LoginPresenter built in onCreate. QQ and Sina sign-in go
 * through the Umeng share SDK's OAuth. A successful result yields an id and token, which go to the
 * presenter at once if the window has focus, or are stored and replayed from onWindowFocusChanged
 * otherwise. onActivityResult routes the register screen's result to the presenter and every other
 * request code to the SDK.
 */
package com.lorvinex.ttkvod.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qpstv.app.R;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.lorvinex.tools.L;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.user.model.LoginModel;
import com.lorvinex.ttkvod.user.presenter.LoginPresenter;
import com.lorvinex.ttkvod.user.userinterface.LoginContract;

import java.util.Map;

public class LoginActivity extends BaseActivity implements LoginContract.View, View.OnClickListener {
    private static final String TAG = "LoginActivity";

    /**
     * Request code for the register screen; onActivityResult treats only this code as a
     * registration result.
     */
    public static final int REQ_CODE_REGISTER = 1;

    /**
     * Platform of the latest third-party sign-in attempt, set before doOauthVerify and read again
     * when a deferred login is replayed.
     */
    private SHARE_MEDIA mPlatform;
    private LoginContract.Presenter mPresenter;
    @BindView(R.id.et_account)
    EditText mInputAccount;
    @BindView(R.id.et_password)
    EditText mInputPassword;
    @BindView(R.id.btn_login)
    Button mLoginBtn;
    @BindView(R.id.btn_register)
    TextView mRegister;
    @BindView(R.id.btn_clear_account)
    ImageView mClearAccountBtn;
    @BindView(R.id.btn_clear_password)
    ImageView mClearPasswordBtn;
    @BindView(R.id.parent_qq_login)
    View mQQLogin;
    @BindView(R.id.parent_sina_login)
    View mSinaLogin;
    @BindView(R.id.tv_forget_pwd)
    TextView mForgetPwd;
    private UMShareAPI mShareAPI;
    private String mOpenid;
    private String mAccess_token;
    /**
     * Set false at the start of each OAuth attempt and true on its first completion, so repeated
     * onComplete callbacks for one attempt are ignored.
     */
    private boolean mAuthFlag;
    /**
     * True while an authorized login waits for window focus; mOpenid and mAccess_token hold its
     * credentials until then.
     */
    private boolean isThirdLogin = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        // Fields must be bound before the watchers below are attached, because attaching them
        // reads the input views.
        ButterKnife.bind(this);
        inputViewAddWatcher(mInputAccount, mClearAccountBtn);
        inputViewAddWatcher(mInputPassword, mClearPasswordBtn);
        mRegister.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
        mQQLogin.setOnClickListener(this);
        mSinaLogin.setOnClickListener(this);
        mForgetPwd.setOnClickListener(this);
    }

    @Override
    protected void initialize() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginContract.Model mode = new LoginModel();
        // Click handling calls into this presenter, so clicks rely on it having been set here.
        mPresenter = new LoginPresenter(this, this, mode);
    }

    /**
     * Wires an input to its clear button: tapping the button empties the input, and every text
     * change shows the button only when the input is non-empty and rechecks the login button.
     */
    private void inputViewAddWatcher(final EditText inputView, final View clearBtn) {
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputView.setText("");
            }
        });

        inputView.addTextChangedListener(new SimpleTextChangedListener() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable)) {
                    clearBtn.setVisibility(View.GONE);
                } else {
                    clearBtn.setVisibility(View.VISIBLE);
                }

                changeRegisterBtnState();
            }
        });

        // Setting text fires the watcher, so the clear button starts hidden and the login button's
        // state is computed as soon as the watcher is attached.
        inputView.setText("");
    }

    /**
     * Enables login only when the trimmed account is non-empty and the trimmed password has at
     * least password_min_length characters; for example, "  abc  " counts as 3 characters, so the
     * button stays disabled whenever the minimum is above 3.
     */
    private void changeRegisterBtnState() {
        String account = mInputAccount.getText().toString().trim();
        String password = mInputPassword.getText().toString().trim();
        if (TextUtils.isEmpty(account)
                || TextUtils.isEmpty(password)
                || password.length() < getResources().getInteger(R.integer.password_min_length)) {
            mLoginBtn.setEnabled(false);
        } else {
            mLoginBtn.setEnabled(true);
        }
    }

    @Override
    public void setAccount(String account) {
        mInputAccount.setText(account);
    }

    @Override
    public void showProgress() {
        progressDialog.DialogCreate();
    }

    @Override
    public void hideProgress() {
        progressDialog.cancel();
    }

    @Override
    public void showMessage(String msg) {
        showMsg(msg);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_register:
                mPresenter.gotoRegister();
                break;
            case R.id.btn_login:
                // Both values are trimmed, matching the checks that enabled the button.
                mPresenter.login(mInputAccount.getText().toString().trim(),
                        mInputPassword.getText().toString().trim());
                break;
            case R.id.tv_forget_pwd:
                mPresenter.gotoFindPassword();
                break;
            case R.id.parent_qq_login:
                mPlatform = SHARE_MEDIA.QQ;
                doOauthVerify();
                break;
            case R.id.parent_sina_login:
                mPlatform = SHARE_MEDIA.SINA;
                doOauthVerify();
                break;
            default:
                break;
        }
    }

    /**
     * Starts OAuth for mPlatform, creating the SDK handle on first use and reusing it afterward.
     */
    private void doOauthVerify() {
        if (mShareAPI == null) {
            mShareAPI = UMShareAPI.get(this);
        }
        mAuthFlag = false;
        mShareAPI.doOauthVerify(this, mPlatform, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                if (mAuthFlag) {
                    return;
                }
                mAuthFlag = true;
                String openId = null;
                if (share_media == SHARE_MEDIA.SINA) {
                    // Sina supplies the user id under "uid"; the other platforms are read from
                    // "openid".
                    openId = map.get("uid");
                } else {
                    openId = map.get("openid");
                }
                String access_token = map.get("access_token");
                // A login is attempted only when both the id and the token are non-empty;
                // otherwise the result is only logged.
                if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(access_token)) {
                    L.d(TAG, "授权成功");
                    if (hasWindowFocus()) {
                        if (share_media == SHARE_MEDIA.WEIXIN) {
                        } else if (share_media == SHARE_MEDIA.QQ) {
                            mPresenter.qqLogin(openId, access_token);
                        } else if (share_media == SHARE_MEDIA.SINA) {
                            mPresenter.sinaLogin(openId, access_token);
                        }
                    } else {
                        // Defer the login until the window regains focus
                        isThirdLogin = true;
                        mOpenid = openId;
                        mAccess_token = access_token;
                    }
                } else {
                    L.d(TAG, "授权失败");
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                L.d(TAG, "授权失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                L.d(TAG, "取消授权");
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Replays a deferred login once; clearing the flag first keeps later focus changes from
        // repeating it. The platform used is whatever mPlatform holds at this point.
        if (hasFocus && isThirdLogin) {
            isThirdLogin = false;
            if (mPlatform == SHARE_MEDIA.WEIXIN) {
            } else if (mPlatform == SHARE_MEDIA.QQ) {
                mPresenter.qqLogin(mOpenid, mAccess_token);
            } else if (mPlatform == SHARE_MEDIA.SINA) {
                mPresenter.sinaLogin(mOpenid, mAccess_token);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_REGISTER:
                if (resultCode == RESULT_OK) {
                    mPresenter.onRegistOk();
                }
                break;
            default:
                // The SDK handle may still be null here, for example when no OAuth was started in
                // this instance, so it is created before forwarding.
                if (mShareAPI == null) {
                    mShareAPI = UMShareAPI.get(this);
                }
                // Any request code other than the register code goes to the SDK so it can complete
                // the authorization flow and call the listener.
                mShareAPI.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
