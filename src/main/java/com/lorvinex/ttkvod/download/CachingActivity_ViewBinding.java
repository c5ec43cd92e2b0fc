/*
 * Binds CachingActivity's layout views to its fields and sends clicks on four of them to its
 * handler methods, using ButterKnife's helper calls. The constructor looks up each required id
 * under the given root, casts it to the field's type, and for the four clickable views keeps its
 * own reference. unbind later uses those references to detach the listeners, and it nulls both the
 * activity fields and its own. Build it after the activity's layout is set, and call unbind only
 * once.
 */
package com.lorvinex.ttkvod.download;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qpstv.app.R;

public class CachingActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null is how a second unbind call is detected.
   */
  private CachingActivity target;

  /**
   * Kept only so unbind can remove the click listener; the activity field points at the same view.
   */
  private View mEditClickView;
  private View mStopAllClickView;
  private View mSelectAllClickView;
  private View mDeleteClickView;

  @UiThread
  public CachingActivity_ViewBinding(CachingActivity target) {
    // The decor view is the window root, so every id in the content layout is reachable under it,
    // provided the layout is already set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CachingActivity_ViewBinding(final CachingActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_edit, "field 'mEditBtn' and method 'onClickEdit'");
    target.mEditBtn = Utils.castView(view, R.id.tv_edit, "field 'mEditBtn'", TextView.class);
    mEditClickView = view;
    // The debouncing listener ignores a tap that comes right after an accepted one, so a double
    // tap runs onClickEdit once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEdit();
      }
    });
    view = Utils.findRequiredView(source, R.id.group_stop_all, "field 'mStopAllView' and method 'onClickStopAll'");
    target.mStopAllView = Utils.castView(view, R.id.group_stop_all, "field 'mStopAllView'", RelativeLayout.class);
    mStopAllClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickStopAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_select_all, "field 'mSelectAllBtn' and method 'onClickSelectAll'");
    target.mSelectAllBtn = Utils.castView(view, R.id.btn_select_all, "field 'mSelectAllBtn'", Button.class);
    mSelectAllClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSelectAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_delete, "field 'mDeleteBtn' and method 'onClickDelete'");
    target.mDeleteBtn = Utils.castView(view, R.id.btn_delete, "field 'mDeleteBtn'", Button.class);
    mDeleteClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDelete();
      }
    });
    // These views are only assigned to fields and get no listener, so unbind needs no extra
    // reference for them.
    target.mCacheDeleteView = Utils.findRequiredViewAsType(source, R.id.view_cache_delete, "field 'mCacheDeleteView'", RelativeLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mStopAllIcon = Utils.findRequiredViewAsType(source, R.id.iv_stop_icon, "field 'mStopAllIcon'", ImageView.class);
    target.mStopAllText = Utils.findRequiredViewAsType(source, R.id.tv_stop_text, "field 'mStopAllText'", TextView.class);
    // mEmptyView is a plain View with no cast, so any widget type may carry this id.
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CachingActivity target = this.target;
    // A second unbind fails loudly here rather than touching views that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditBtn = null;
    target.mStopAllView = null;
    target.mSelectAllBtn = null;
    target.mDeleteBtn = null;
    target.mCacheDeleteView = null;
    target.mRecyclerView = null;
    target.mStopAllIcon = null;
    target.mStopAllText = null;
    target.mEmptyView = null;

    // Each anonymous listener holds the activity, so removing them stops the views from keeping it
    // reachable.
    mEditClickView.setOnClickListener(null);
    mEditClickView = null;
    mStopAllClickView.setOnClickListener(null);
    mStopAllClickView = null;
    mSelectAllClickView.setOnClickListener(null);
    mSelectAllClickView = null;
    mDeleteClickView.setOnClickListener(null);
    mDeleteClickView = null;
  }
}
