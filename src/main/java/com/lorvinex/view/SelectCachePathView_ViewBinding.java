/*
 * Binds the eight views of SelectCachePathView. The constructor looks up each view by id in source
 * and stores it in the target's package-private field. unbind clears those fields again.
 * Utils.findRequiredViewAsType fails with an exception when a view is missing or of the wrong
 * type, and the quoted field name appears in that error message. The one-argument constructor uses
 * the view itself as the lookup root, which matches ButterKnife.bind(this) in
 * SelectCachePathView.init.
 */
package com.lorvinex.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qpstv.app.R;

public class SelectCachePathView_ViewBinding implements Unbinder {
  private SelectCachePathView target;

  @UiThread
  public SelectCachePathView_ViewBinding(SelectCachePathView target) {
    // The target view doubles as the root that is searched for child ids.
    this(target, target);
  }

  @UiThread
  public SelectCachePathView_ViewBinding(SelectCachePathView target, View source) {
    this.target = target;

    target.mCanRemoveGroup = Utils.findRequiredViewAsType(source, R.id.group_select_can_removed, "field 'mCanRemoveGroup'", ViewGroup.class);
    target.mCanRemoveSize = Utils.findRequiredViewAsType(source, R.id.tv_can_size, "field 'mCanRemoveSize'", TextView.class);
    target.mCbCanRemove = Utils.findRequiredViewAsType(source, R.id.cb_can_remove, "field 'mCbCanRemove'", CheckBox.class);
    target.mCanProgress = Utils.findRequiredViewAsType(source, R.id.pb_can_size, "field 'mCanProgress'", ProgressBar.class);
    target.mCannotRemoveGroup = Utils.findRequiredViewAsType(source, R.id.group_select_cannot_removed, "field 'mCannotRemoveGroup'", ViewGroup.class);
    target.mCannotRemoveSize = Utils.findRequiredViewAsType(source, R.id.tv_cannot_size, "field 'mCannotRemoveSize'", TextView.class);
    target.mCbCannoRenovet = Utils.findRequiredViewAsType(source, R.id.cb_cannot_remove, "field 'mCbCannoRenovet'", CheckBox.class);
    target.mCannotProgress = Utils.findRequiredViewAsType(source, R.id.pb_cannot_size, "field 'mCannotProgress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectCachePathView target = this.target;
    // Bindings can be cleared only once; a second call throws because target was already set to
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so the binding no longer holds the
    // view.
    this.target = null;

    target.mCanRemoveGroup = null;
    target.mCanRemoveSize = null;
    target.mCbCanRemove = null;
    target.mCanProgress = null;
    target.mCannotRemoveGroup = null;
    target.mCannotRemoveSize = null;
    target.mCbCannoRenovet = null;
    target.mCannotProgress = null;
  }
}
