/*
 * Runs the registration screen: the account, password and verification-code inputs each get a
 * clear button, and the register button is enabled only when all three are filled and the password
 * meets a minimum length resource. Code requests and registration go to a RegisterPresenter
 * created in onCreate. The activity registers a code event handler on the presenter there and
 * unregisters it in onDestroy. The presenter drives the get-code button's text and enabled state
 * and the register button's clickability through this view's setters.
 */
package com.lorvinex.ttkvod.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qpstv.app.R;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.user.model.RegisterModel;
import com.lorvinex.ttkvod.user.presenter.RegisterPresenter;
import com.lorvinex.ttkvod.user.userinterface.RegisterContract;

public class RegisterActivity extends BaseActivity implements RegisterContract.View {
    private RegisterContract.Presenter mPresenter;

    @BindView(R.id.et_account)
    EditText mInputAccount;
    @BindView(R.id.et_password)
    EditText mInputPassword;
    @BindView(R.id.et_verify_code)
    EditText mInputCode;
    @BindView(R.id.btn_register)
    Button mRegisterBtn;
    @BindView(R.id.btn_get_verify_code)
    Button mGetCodeBtn;
    @BindView(R.id.btn_clear_account)
    ImageView mClearAccountBtn;
    @BindView(R.id.btn_clear_password)
    ImageView mClearPasswordBtn;
    @BindView(R.id.btn_clear_code)
    ImageView mClearCodeBtn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initialize() {

    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        inputViewAddWatcher(mInputAccount, mClearAccountBtn);
        inputViewAddWatcher(mInputPassword, mClearPasswordBtn);
        inputViewAddWatcher(mInputCode, mClearCodeBtn);

        mGetCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores further taps for 1000 ms so one press sends a single code request; this
                // clickable flag is separate from the enabled state the presenter sets.
                mGetCodeBtn.setClickable(false);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mGetCodeBtn.setClickable(true);
                    }
                }, 1000);
                mPresenter.getCode(mInputAccount.getText().toString().trim());
            }
        });
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three values are trimmed, matching the checks that enable the button.
                mPresenter.register(mInputAccount.getText().toString().trim(),
                        mInputPassword.getText().toString().trim(), mInputCode.getText().toString().trim());
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RegisterContract.Model mode = new RegisterModel();
        mPresenter = new RegisterPresenter(this, this, mode);
        // Paired with the unregister call in onDestroy on the same presenter.
        mPresenter.registerCodeEventHandler();
    }

    @Override
    protected void onDestroy() {
        mPresenter.unregisterCodeEventHandler();
        super.onDestroy();
    }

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

        // Setting text fires the watcher, so each clear button starts hidden and the register
        // button's state is computed on attach.
        inputView.setText("");
    }

    /**
     * Requires all three trimmed inputs to be non-empty and the trimmed password to reach
     * password_min_length; an empty code keeps the button disabled even when the account and
     * password are valid.
     */
    private void changeRegisterBtnState() {
        String account = mInputAccount.getText().toString().trim();
        String password = mInputPassword.getText().toString().trim();
        String code = mInputCode.getText().toString().trim();
        if (TextUtils.isEmpty(account)
                || TextUtils.isEmpty(password)
                || TextUtils.isEmpty(code)
                || password.length() < getResources().getInteger(R.integer.password_min_length)) {
            mRegisterBtn.setEnabled(false);
        } else {
            mRegisterBtn.setEnabled(true);
        }
    }

    @Override
    public void setRegisterBtnClicked(boolean enabled) {
        mRegisterBtn.setClickable(enabled);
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
    public void setGetCodeBtnContent(String content) {
        mGetCodeBtn.setText(content);
    }

    @Override
    public void setGetCodeBtnEnable(boolean enabled) {
        mGetCodeBtn.setEnabled(enabled);
    }
}
