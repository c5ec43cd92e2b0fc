/*
 * Binds the login screen's views into LoginActivity's package-visible fields and clears them on
 * unbind. The constructor finds each required view under a root view, casting most of them to
 * their declared widget class. unbind detaches the activity and then nulls the same nine fields; a
 * binding can be unbound only once.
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

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private LoginActivity target;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Searches from the window's decor view, so the content view has to be set before this binding
    // is created.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // Throws if the id is missing under source or the view is not of the requested class.
    target.mInputAccount = Utils.findRequiredViewAsType(source, R.id.et_account, "field 'mInputAccount'", EditText.class);
    target.mInputPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mInputPassword'", EditText.class);
    target.mLoginBtn = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'mLoginBtn'", Button.class);
    target.mRegister = Utils.findRequiredViewAsType(source, R.id.btn_register, "field 'mRegister'", TextView.class);
    target.mClearAccountBtn = Utils.findRequiredViewAsType(source, R.id.btn_clear_account, "field 'mClearAccountBtn'", ImageView.class);
    target.mClearPasswordBtn = Utils.findRequiredViewAsType(source, R.id.btn_clear_password, "field 'mClearPasswordBtn'", ImageView.class);
    // The two sign-in containers are looked up as plain views with no cast, matching their
    // View-typed fields.
    target.mQQLogin = Utils.findRequiredView(source, R.id.parent_qq_login, "field 'mQQLogin'");
    target.mSinaLogin = Utils.findRequiredView(source, R.id.parent_sina_login, "field 'mSinaLogin'");
    target.mForgetPwd = Utils.findRequiredViewAsType(source, R.id.tv_forget_pwd, "field 'mForgetPwd'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // Throws on a repeated unbind rather than nulling fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInputAccount = null;
    target.mInputPassword = null;
    target.mLoginBtn = null;
    target.mRegister = null;
    target.mClearAccountBtn = null;
    target.mClearPasswordBtn = null;
    target.mQQLogin = null;
    target.mSinaLogin = null;
    target.mForgetPwd = null;
  }
}
