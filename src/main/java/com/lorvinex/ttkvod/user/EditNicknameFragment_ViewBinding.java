/*
 * Connects EditNicknameFragment's input field and submit button to views found by id under a given
 * root, and clears them on unbind. Only the two-argument constructor exists, so the caller must
 * pass the fragment's view.
 */
package com.lorvinex.ttkvod.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qpstv.app.R;

public class EditNicknameFragment_ViewBinding implements Unbinder {
  private EditNicknameFragment target;

  @UiThread
  public EditNicknameFragment_ViewBinding(EditNicknameFragment target, View source) {
    this.target = target;

    target.mInputNickname = Utils.findRequiredViewAsType(source, R.id.et_nickname, "field 'mInputNickname'", EditText.class);
    target.mSubmitBtn = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'mSubmitBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditNicknameFragment target = this.target;
    // A second unbind throws; target is nulled first so the fragment is no longer referenced.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls both fields so the fragment stops referencing its views.
    target.mInputNickname = null;
    target.mSubmitBtn = null;
  }
}
