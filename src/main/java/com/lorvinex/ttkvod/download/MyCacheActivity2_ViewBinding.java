/*
 * ButterKnife binder for MyCacheActivity2: the constructor finds the three views by id, from the
 * window's decor view unless a source view is given, and stores them in the activity's fields,
 * while unbind sets those fields back to null.
 */
package com.lorvinex.ttkvod.download;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qpstv.app.R;

public class MyCacheActivity2_ViewBinding implements Unbinder {
  private MyCacheActivity2 target;

  @UiThread
  public MyCacheActivity2_ViewBinding(MyCacheActivity2 target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyCacheActivity2_ViewBinding(MyCacheActivity2 target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when a view is missing or of another type, so the layout must
    // contain all three ids.
    target.mDeleteCacheView = Utils.findRequiredViewAsType(source, R.id.view_cache_delete, "field 'mDeleteCacheView'", ViewGroup.class);
    target.mSelectAllBtn = Utils.findRequiredViewAsType(source, R.id.btn_select_all, "field 'mSelectAllBtn'", Button.class);
    target.mDelectBtn = Utils.findRequiredViewAsType(source, R.id.btn_delete, "field 'mDelectBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyCacheActivity2 target = this.target;
    // A second unbind throws, because target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDeleteCacheView = null;
    target.mSelectAllBtn = null;
    target.mDelectBtn = null;
  }
}
