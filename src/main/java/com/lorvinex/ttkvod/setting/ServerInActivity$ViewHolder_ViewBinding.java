/*
 * Looks up the seven views of a feedback row inside the given row view and stores each one on the
 * ServerInActivity.ViewHolder, then sets those fields back to null in unbind. The constructor
 * fails when an id is absent from the row or its view has another type. unbind may run only once
 * per binding.
 */
package com.lorvinex.ttkvod.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qpstv.app.R;

public class ServerInActivity$ViewHolder_ViewBinding implements Unbinder {
  private ServerInActivity.ViewHolder target;

  @UiThread
  public ServerInActivity$ViewHolder_ViewBinding(ServerInActivity.ViewHolder target, View source) {
    this.target = target;

    // The quoted description names the holder field in the error raised when the view cannot be
    // found or cast.
    target.mHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'mHead'", ImageView.class);
    target.mTextParent = Utils.findRequiredViewAsType(source, R.id.parent_text, "field 'mTextParent'", FrameLayout.class);
    target.mImageParent = Utils.findRequiredViewAsType(source, R.id.parent_image, "field 'mImageParent'", FrameLayout.class);
    target.mTextContentView = Utils.findRequiredViewAsType(source, R.id.tv_content_text, "field 'mTextContentView'", TextView.class);
    target.mImageContentView = Utils.findRequiredViewAsType(source, R.id.iv_content_img, "field 'mImageContentView'", ImageView.class);
    target.mTimeView = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTimeView'", TextView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.userName, "field 'userName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ServerInActivity.ViewHolder target = this.target;
    // The target reference is cleared before the fields, so a second unbind call reaches this
    // check and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHead = null;
    target.mTextParent = null;
    target.mImageParent = null;
    target.mTextContentView = null;
    target.mImageContentView = null;
    target.mTimeView = null;
    target.userName = null;
  }
}
