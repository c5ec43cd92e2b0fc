/*
 * Runs a phone-and-verification-code form in one of two modes, chosen by the launching intent's
 * action: binding a phone or recovering a password. onCreate creates the presenter only for the
 * active mode, so every click handler and lifecycle step branches on isBindPhone to reach the one
 * that exists. The presenter receives this activity and drives the screen through the contract
 * View methods here: title, messages, the get-code button's text and state, and the unbind hint.
 * Watchers keep the confirm button enabled only while both fields are non-empty.
 */
package com.lorvinex.ttkvod.user;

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
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.user.model.BindPhoneModel;
import com.lorvinex.ttkvod.user.model.FindPasswordModel;
import com.lorvinex.ttkvod.user.presenter.BindPhonePresenter;
import com.lorvinex.ttkvod.user.presenter.FindPasswordPresenter;
import com.lorvinex.ttkvod.user.userinterface.BindPhoneContract;
import com.lorvinex.ttkvod.user.userinterface.FindPasswordContract;

public class FindPasswordActivity extends BaseActivity implements FindPasswordContract.View,
        BindPhoneContract.View{

    public static final String EXTRA_PHONE = "extra_phone";

    public static final String ACTION_FIND_PWD = "find_password";
    public static final String ACTION_BIND_PHONE = "bind_phone";


    @BindView(R.id.et_account) EditText mInputAccount;
    @BindView(R.id.et_verify_code) EditText mInputCode;
    @BindView(R.id.btn_get_verify_code) Button mGetCodeBtn;
    @BindView(R.id.btn_confirm) Button mConfirmBtn;
    @BindView(R.id.tv_title) TextView mTitle;
    @BindView(R.id.tv_unbind_hint) TextView mPhoneUnbindHint;

    @BindView(R.id.btn_clear_account) ImageView mClearAccountBtn;
    @BindView(R.id.btn_clear_code) ImageView mClearCodeBtn;

    private FindPasswordContract.Presenter mFindPwdPresenter;
    private BindPhoneContract.Presenter mBindPhonePresenter;
    private boolean isBindPhone;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_find_password;
    }

    @Override
    protected void initialize() {
        // Any action other than ACTION_BIND_PHONE, including no action at all, selects password
        // recovery.
        isBindPhone = ACTION_BIND_PHONE.equals(getIntent().getAction());
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        inputViewAddWatcher(mInputAccount, mClearAccountBtn);
        inputViewAddWatcher(mInputCode, mClearCodeBtn);
        // The hint starts hidden and appears only through showUnbindHint.
        mPhoneUnbindHint.setVisibility(View.GONE);

        if(isBindPhone){
            mConfirmBtn.setText("确定");
        } else {
            mConfirmBtn.setText("确定");
        }

        // Sends the trimmed account text to the active presenter to request a code.
        mGetCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isBindPhone){
                    mBindPhonePresenter.getCode(mInputAccount.getText().toString().trim());
                } else {
                    mFindPwdPresenter.getCode(mInputAccount.getText().toString().trim());
                }
            }
        });


        // Sends the account and the code, both trimmed, to the active presenter.
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isBindPhone){
                    mBindPhonePresenter.bindPhone(mInputAccount.getText().toString().trim(),
                            mInputCode.getText().toString().trim());
                } else {
                    mFindPwdPresenter.findPassword(mInputAccount.getText().toString().trim(),
                            mInputCode.getText().toString().trim());
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads isBindPhone, so the flag must already be set from the intent when this runs. The
        // code-event handler registered here is unregistered in onDestroy.
        if(isBindPhone){
            BindPhoneContract.Model model = new BindPhoneModel();
            mBindPhonePresenter = new BindPhonePresenter(this, this, model);
            mBindPhonePresenter.registerCodeEventHandler();
        } else {
            FindPasswordContract.Model model = new FindPasswordModel();
            mFindPwdPresenter = new FindPasswordPresenter(this, this, model);
            mFindPwdPresenter.registerCodeEventHandler();
        }

    }

    @Override
    protected void onDestroy() {
        // Uses the same branch as onCreate, so the presenter that registered is the one that
        // unregisters, and it does so before super.onDestroy.
        if(isBindPhone){
            mBindPhonePresenter.unregisterCodeEventHandler();
        } else {
            mFindPwdPresenter.unregisterCodeEventHandler();
        }
        super.onDestroy();
    }

    @Override
    public void setTitle(String title) {
        mTitle.setText(title);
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
    public void showUnbindHint(String hint) {
        mPhoneUnbindHint.setVisibility(View.VISIBLE);
        mPhoneUnbindHint.setText(hint);
    }

    /**
     * The presenter sets clickability and the enabled state separately; each call changes only its
     * own property.
     */
    @Override
    public void setGetCodeBtnClickable(boolean isClickable) {
        mGetCodeBtn.setClickable(isClickable);
    }

    @Override
    public void setGetCodeBtnEnable(boolean isEnable) {
        mGetCodeBtn.setEnabled(isEnable);
    }

    /**
     * Wires the clear button to empty its field, and adds a watcher that shows the button only
     * while the field has text. The final setText runs the watcher once, which sets both buttons'
     * initial state.
     */
    private void inputViewAddWatcher(final EditText inputView, final View clearBtn){
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputView.setText("");
            }
        });

        inputView.addTextChangedListener(new BaseActivity.SimpleTextChangedListener(){
            @Override
            public void afterTextChanged(Editable s) {
                if(TextUtils.isEmpty(s)){
                    clearBtn.setVisibility(View.GONE);
                } else {
                    clearBtn.setVisibility(View.VISIBLE);
                }
                changeConfirmBtnState();
            }
        });
        inputView.setText("");
    }

    /**
     * Enables confirm only when both trimmed fields are non-empty. A field holding only spaces
     * counts as empty, so '  ' keeps the button disabled.
     */
    private void changeConfirmBtnState(){
        String account = mInputAccount.getText().toString().trim();
        String code = mInputCode.getText().toString().trim();

        if(TextUtils.isEmpty(account) || TextUtils.isEmpty(code)){
            mConfirmBtn.setEnabled(false);
        } else {
            mConfirmBtn.setEnabled(true);
        }
    }
}
