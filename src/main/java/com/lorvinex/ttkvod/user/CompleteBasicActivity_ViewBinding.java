/*
 * Connects CompleteBasicActivity's six annotated view fields to views found by id, and clears them
 * again on unbind. The one-argument constructor searches the window's decor view, and the other
 * searches a given root. Each lookup goes through Utils.findRequiredViewAsType, which fails when
 * the id is absent or the view has another type.
 */
package com.lorvinex.ttkvod.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qpstv.app.R;
import com.lorvinex.view.RoundImageView;

public class CompleteBasicActivity_ViewBinding implements Unbinder {
  private CompleteBasicActivity target;

  @UiThread
  public CompleteBasicActivity_ViewBinding(CompleteBasicActivity target) {
    // The decor view is the window's root, so the whole content layout is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CompleteBasicActivity_ViewBinding(CompleteBasicActivity target, View source) {
    this.target = target;

    target.mJumpBtn = Utils.findRequiredViewAsType(source, R.id.btn_jump, "field 'mJumpBtn'", Button.class);
    target.mHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'mHead'", RoundImageView.class);
    target.mUploadHeadParent = Utils.findRequiredViewAsType(source, R.id.parent_upload_head, "field 'mUploadHeadParent'", LinearLayout.class);
    target.mNicknameView = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'mNicknameView'", TextView.class);
    target.mEditNicknameParent = Utils.findRequiredViewAsType(source, R.id.parent_edit_nickname, "field 'mEditNicknameParent'", RelativeLayout.class);
    target.mConfirmBtn = Utils.findRequiredViewAsType(source, R.id.btn_confirm, "field 'mConfirmBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CompleteBasicActivity target = this.target;
    // A second unbind throws; target is nulled first so this binding drops its reference to the
    // activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls each bound field so the activity stops referencing its views.
    target.mJumpBtn = null;
    target.mHead = null;
    target.mUploadHeadParent = null;
    target.mNicknameView = null;
    target.mEditNicknameParent = null;
    target.mConfirmBtn = null;
  }
}
