/*
 * Binds the find-password screen's views into a FindPasswordActivity's fields by id and clears
 * them again. The constructor looks up each required view under a root view and assigns it with
 * its declared widget type. unbind detaches the activity and nulls those same eight fields, and it
 * may run only once per binding.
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

public class FindPasswordActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterward marks the binding as cleared.
   */
  private FindPasswordActivity target;

  @UiThread
  public FindPasswordActivity_ViewBinding(FindPasswordActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set or the required lookups below fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FindPasswordActivity_ViewBinding(FindPasswordActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is absent under source or the view found is
    // not of the given class.
    target.mGetCodeBtn = Utils.findRequiredViewAsType(source, R.id.btn_get_verify_code, "field 'mGetCodeBtn'", Button.class);
    target.mClearAccountBtn = Utils.findRequiredViewAsType(source, R.id.btn_clear_account, "field 'mClearAccountBtn'", ImageView.class);
    target.mInputAccount = Utils.findRequiredViewAsType(source, R.id.et_account, "field 'mInputAccount'", EditText.class);
    target.mClearCodeBtn = Utils.findRequiredViewAsType(source, R.id.btn_clear_code, "field 'mClearCodeBtn'", ImageView.class);
    target.mInputCode = Utils.findRequiredViewAsType(source, R.id.et_verify_code, "field 'mInputCode'", EditText.class);
    target.mConfirmBtn = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'mConfirmBtn'", Button.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitle'", TextView.class);
    target.mPhoneUnbindHint = Utils.findRequiredViewAsType(source, R.id.tv_unbind_hint, "field 'mPhoneUnbindHint'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FindPasswordActivity target = this.target;
    // A second unbind call throws here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGetCodeBtn = null;
    target.mClearAccountBtn = null;
    target.mInputAccount = null;
    target.mClearCodeBtn = null;
    target.mInputCode = null;
    target.mConfirmBtn = null;
    target.mTitle = null;
    target.mPhoneUnbindHint = null;
  }
}
