/*
 * Collects an old password, a new password and its confirmation, and hands them to the hosting
 * activity through OnEditPasswordListener. A boolean argument set in newInstance and read in
 * initialize picks the mode. Change mode shows the old-password row and calls onEditPassword; find
 * mode hides that row and calls onFindPassword with only the new password. Text watchers on each
 * field toggle that field's clear button and keep the update button enabled only while the
 * required fields are non-empty. The stricter checks in checkInput run only when the button is
 * clicked.
 */
package com.lorvinex.ttkvod.user;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qpstv.app.R;
import com.lorvinex.basefragment.BaseFragment;
import com.lorvinex.ttkvod.BaseActivity;

public class EditPasswordFragment extends BaseFragment{

    /**
     * Implemented by the hosting activity, which onAttach casts to this type. onEditPassword
     * carries both passwords, onFindPassword only the new one.
     */
    public interface OnEditPasswordListener {
        void onEditPassword(String oldPwd, String newPwd);
        void onFindPassword(String newPwd);
    }

    @BindView(R.id.et_oldpwd) EditText mInputOldPwd;
    @BindView(R.id.et_newpwd) EditText mInputNewPwd;
    @BindView(R.id.et_newconfirm) EditText mInputNewConfirm;
    @BindView(R.id.btn_update) Button mUpdateBtn;

    @BindView(R.id.btn_clear_oldpwd) ImageView mClearOldpwdBtn;
    @BindView(R.id.btn_clear_newpwd) ImageView mClearNewpwdBtn;
    @BindView(R.id.btn_clear_pwdcon) ImageView mClearPwdconBtn;
    @BindView(R.id.tv_title) TextView mTitle;


    private OnEditPasswordListener mListener;
    /**
     * True for find mode. It is read from the arguments in initialize and then consulted by
     * initView, the click handler, checkInput and changeConfirmBtnState.
     */
    private boolean isFindPassword;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_edit_password;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Stores the mode in the arguments bundle under the same key initialize reads back, so the
     * mode is kept when the framework re-creates the fragment from its arguments.
     */
    public static EditPasswordFragment newInstance(boolean isFindPassword){
        EditPasswordFragment fragment = new EditPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_find_password", isFindPassword);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initialize() {
        Bundle args = getArguments();
        // Without arguments the mode keeps its default of false, which is change mode.
        if(args != null){
            isFindPassword = args.getBoolean("is_find_password", false);
        }
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this, fragmentView);

        // Hides the parent group of the old-password field rather than the field alone, so the
        // whole row disappears in find mode.
        if(isFindPassword){
            mTitle.setText("设置新密码");
            ((ViewGroup)mInputOldPwd.getParent()).setVisibility(View.GONE);
        } else {
            mTitle.setText("修改登录密码");
            ((ViewGroup)mInputOldPwd.getParent()).setVisibility(View.VISIBLE);
        }

        inputViewAddWatcher(mInputOldPwd, mClearOldpwdBtn);
        inputViewAddWatcher(mInputNewPwd, mClearNewpwdBtn);
        inputViewAddWatcher(mInputNewConfirm, mClearPwdconBtn);

        mClearOldpwdBtn.setVisibility(View.GONE);
        mClearNewpwdBtn.setVisibility(View.GONE);
        mClearPwdconBtn.setVisibility(View.GONE);

        // Reads the fields at click time, trimmed, and branches on the mode to pick which listener
        // call to make.
        mUpdateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isFindPassword){
                    String newpwd = mInputNewPwd.getText().toString().trim();
                    String newConfirm = mInputNewConfirm.getText().toString().trim();
                    // Passes an empty old password, which cannot fail because checkInput skips the
                    // old-password rule in find mode. Nothing is sent while no listener is
                    // attached.
                    if(checkInput("", newpwd, newConfirm) && mListener != null){
                        mListener.onFindPassword(newpwd);
                    }
                } else {
                    String oldpwd = mInputOldPwd.getText().toString().trim();
                    String newpwd = mInputNewPwd.getText().toString().trim();
                    String newConfirm = mInputNewConfirm.getText().toString().trim();
                    if(checkInput(oldpwd, newpwd, newConfirm) && mListener != null){
                        mListener.onEditPassword(oldpwd, newpwd);
                    }
                }
            }
        });
    }

    /**
     * Checks the rules in a fixed order and shows a message for the first one that fails: old
     * password present (change mode only), new password present, new password at least
     * R.integer.password_min_length long, and confirmation equal to it. Inputs arrive trimmed.
     * With a minimum of 6, ' abc12 ' becomes 'abc12', which is five characters and fails the
     * length rule.
     */
    private boolean checkInput(String oldpwd, String newpwd, String newConfirm){
        boolean result = false;
        if(!isFindPassword && TextUtils.isEmpty(oldpwd)){
            baseActivity.showMsg("请输入旧密码");
        } else if(TextUtils.isEmpty(newpwd)){
            baseActivity.showMsg("请输入新密码");
        } else if(newpwd.length() < getResources().getInteger(R.integer.password_min_length)){
            baseActivity.showMsg("密码至少需要"+getResources().getInteger(R.integer.password_min_length)+"位");
        } else if(!newpwd.equals(newConfirm)){
            baseActivity.showMsg("两次新密码输入不一致");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * The host activity calls this with false before its network request and with true in every
     * callback, which blocks repeat submits while a request is in flight. It changes only
     * clickability, so the enabled state set by changeConfirmBtnState is left as it is.
     */
    public void setConfirmBtnEnable(boolean enable){
        mUpdateBtn.setClickable(enable);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails here, at attach time, instead of
            // later on a click.
            mListener = (OnEditPasswordListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the click handler's null check stops calls into a detached activity.
        mListener = null;
    }

    /**
     * Wires the clear button to empty its field. Adds a watcher that hides the button while the
     * field is empty and re-evaluates the update button after each edit.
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

        // Setting the text after the watcher is added makes the watcher run once, which gives the
        // clear button and the update button their starting states.
        inputView.setText("");
    }

    /**
     * Checks only for empty fields. The button is enabled when the new password and confirmation
     * are non-empty and, in change mode, the old password is too. Length and match are left to
     * checkInput on click, so 'abc' and 'abd' still enable the button.
     */
    private void changeConfirmBtnState(){
        String odlPwd = "";
        if(!isFindPassword){
            odlPwd = mInputOldPwd.getText().toString().trim();
        }
        String newpwd = mInputNewPwd.getText().toString().trim();
        String pwdconf = mInputNewConfirm.getText().toString().trim();
        if(TextUtils.isEmpty(newpwd) || TextUtils.isEmpty(pwdconf)){
            mUpdateBtn.setEnabled(false);
        } else {
            if(isFindPassword){
                mUpdateBtn.setEnabled(true);
            } else if(TextUtils.isEmpty(odlPwd)){
                mUpdateBtn.setEnabled(false);
            } else {
                mUpdateBtn.setEnabled(true);
            }
        }
    }
}
