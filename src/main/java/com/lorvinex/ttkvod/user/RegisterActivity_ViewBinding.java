/*
 * Binds the register screen's views into RegisterActivity's fields and clears them on unbind. The
 * constructor finds each required view under a root view and casts it to its declared widget
 * class. unbind detaches the activity and then nulls the same eight fields; it may be called only
 * once per binding.
 */
package com.lorvinex.ttkvod.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qpstv.app.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private RegisterActivity target;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
    this.target = target;

    // Throws, naming the field, if the id is missing under source or the view is not of the
    // requested class.
    target.mGetCodeBtn = Utils.findRequiredViewAsType(source, R.id.btn_get_verify_code, "field 'mGetCodeBtn'", Button.class);
    target.mInputAccount = Utils.findRequiredViewAsType(source, R.id.et_account, "field 'mInputAccount'", EditText.class);
    target.mInputPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mInputPassword'", EditText.class);
    target.mInputCode = Utils.findRequiredViewAsType(source, R.id.et_verify_code, "field 'mInputCode'", EditText.class);
    target.mRegisterBtn = Utils.findRequiredViewAsType(source, R.id.btn_register, "field 'mRegisterBtn'", Button.class);
    target.mClearAccountBtn = Utils.findRequiredViewAsType(source, R.id.btn_clear_account, "field 'mClearAccountBtn'", ImageView.class);
    target.mClearPasswordBtn = Utils.findRequiredViewAsType(source, R.id.btn_clear_password, "field 'mClearPasswordBtn'", ImageView.class);
    target.mClearCodeBtn = Utils.findRequiredViewAsType(source, R.id.btn_clear_code, "field 'mClearCodeBtn'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    // A second unbind throws here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGetCodeBtn = null;
    target.mInputAccount = null;
    target.mInputPassword = null;
    target.mInputCode = null;
    target.mRegisterBtn = null;
    target.mClearAccountBtn = null;
    target.mClearPasswordBtn = null;
    target.mClearCodeBtn = null;
  }
}
