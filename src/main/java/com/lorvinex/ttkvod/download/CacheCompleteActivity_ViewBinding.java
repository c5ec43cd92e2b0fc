/*
 * Looks up the views of a CacheCompleteActivity inside a source view, stores them in the
 * activity's fields and connects four of them to the activity's click handlers. The one-argument
 * constructor uses the window's decor view as that source. The constructor must run before the
 * activity reads those fields. unbind later nulls the same fields and removes the listeners, and
 * it may run only once, because a second call finds target null and throws.
 */
package com.lorvinex.ttkvod.download;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qpstv.app.R;

public class CacheCompleteActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind, which sets it to null to mark the bindings as cleared.
   */
  private CacheCompleteActivity target;

  /**
   * These four views are kept only so unbind can detach the click listeners set on them; each is
   * the same object as the matching activity field.
   */
  private View parentAddMoreView;
  private View selectAllBtnView;
  private View deleteBtnView;
  private View editBtnView;

  @UiThread
  public CacheCompleteActivity_ViewBinding(CacheCompleteActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CacheCompleteActivity_ViewBinding(final CacheCompleteActivity target, View source) {
    this.target = target;

    View view;
    // The findRequired calls fail when the id is absent from source, and the description string
    // names the field or method in that error.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.parent_add_more, "field 'mAddMoreView' and method 'onClickAddMoreVideo'");
    target.mAddMoreView = Utils.castView(view, R.id.parent_add_more, "field 'mAddMoreView'", RelativeLayout.class);
    parentAddMoreView = view;
    // The debouncing listener ignores further clicks until the main thread has run its re-enable
    // step, so a rapid double tap reaches onClickAddMoreVideo once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAddMoreVideo();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_select_all, "field 'mSelectAllBtn' and method 'onClickSelectAll'");
    target.mSelectAllBtn = Utils.castView(view, R.id.btn_select_all, "field 'mSelectAllBtn'", Button.class);
    selectAllBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSelectAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_delete, "field 'mDeleteBtn' and method 'onClickDelete'");
    target.mDeleteBtn = Utils.castView(view, R.id.btn_delete, "field 'mDeleteBtn'", Button.class);
    deleteBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDelete();
      }
    });
    target.mCacheDeleteView = Utils.findRequiredViewAsType(source, R.id.view_cache_delete, "field 'mCacheDeleteView'", RelativeLayout.class);
    target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mRecycleView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_edit, "field 'mEditBtn' and method 'onClickEdit'");
    target.mEditBtn = Utils.castView(view, R.id.tv_edit, "field 'mEditBtn'", TextView.class);
    editBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEdit();
      }
    });
    // No cast type is requested here, so mEmptyView is bound as a plain View.
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CacheCompleteActivity target = this.target;
    // Taking target into a local first lets the fields be cleared after this.target is already
    // null, so a repeated call throws here instead of touching the activity again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mAddMoreView = null;
    target.mSelectAllBtn = null;
    target.mDeleteBtn = null;
    target.mCacheDeleteView = null;
    target.mRecycleView = null;
    target.mEditBtn = null;
    target.mEmptyView = null;

    // Listeners are removed so the views no longer call into the activity after unbinding.
    parentAddMoreView.setOnClickListener(null);
    parentAddMoreView = null;
    selectAllBtnView.setOnClickListener(null);
    selectAllBtnView = null;
    deleteBtnView.setOnClickListener(null);
    deleteBtnView = null;
    editBtnView.setOnClickListener(null);
    editBtnView = null;
  }
}
