/*
 * Binds the password fragment's eight view fields from a root view and later clears them. The
 * constructor looks up each id and stores the view in the matching field of the target. unbind
 * nulls those fields and drops the target, and it may succeed only once.
 */
package com.lorvinex.ttkvod.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qpstv.app.R;

public class EditPasswordFragment_ViewBinding implements Unbinder {
  private EditPasswordFragment target;

  @UiThread
  public EditPasswordFragment_ViewBinding(EditPasswordFragment target, View source) {
    this.target = target;

    // Each lookup fails at bind time if the id is missing or the view is not of the given class.
    // The quoted field name is used in that error message.
    target.mInputOldPwd = Utils.findRequiredViewAsType(source, R.id.et_oldpwd, "field 'mInputOldPwd'", EditText.class);
    target.mInputNewPwd = Utils.findRequiredViewAsType(source, R.id.et_newpwd, "field 'mInputNewPwd'", EditText.class);
    target.mInputNewConfirm = Utils.findRequiredViewAsType(source, R.id.et_newconfirm, "field 'mInputNewConfirm'", EditText.class);
    target.mUpdateBtn = Utils.findRequiredViewAsType(source, R.id.btn_update, "field 'mUpdateBtn'", Button.class);
    target.mClearOldpwdBtn = Utils.findRequiredViewAsType(source, R.id.btn_clear_oldpwd, "field 'mClearOldpwdBtn'", ImageView.class);
    target.mClearNewpwdBtn = Utils.findRequiredViewAsType(source, R.id.btn_clear_newpwd, "field 'mClearNewpwdBtn'", ImageView.class);
    target.mClearPwdconBtn = Utils.findRequiredViewAsType(source, R.id.btn_clear_pwdcon, "field 'mClearPwdconBtn'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditPasswordFragment target = this.target;
    // A second unbind throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so the binding no longer holds the fragment.
    this.target = null;

    target.mInputOldPwd = null;
    target.mInputNewPwd = null;
    target.mInputNewConfirm = null;
    target.mUpdateBtn = null;
    target.mClearOldpwdBtn = null;
    target.mClearNewpwdBtn = null;
    target.mClearPwdconBtn = null;
    target.mTitle = null;
  }
}
