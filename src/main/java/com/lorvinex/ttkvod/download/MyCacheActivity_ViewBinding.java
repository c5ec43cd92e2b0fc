/*
 * Wires MyCacheActivity's views from a layout root into its fields and routes clicks on the edit,
 * delete and select-all views to the activity's handlers. The constructor looks up every view by
 * id and fails at once if one is missing. unbind clears the same fields and listeners so the
 * activity's views can be released. The binding holds the activity until unbind, and unbind may
 * run only once.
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

public class MyCacheActivity_ViewBinding implements Unbinder {
  private MyCacheActivity target;

  private View editView;
  private View deleteView;
  private View selectAllView;

  @UiThread
  public MyCacheActivity_ViewBinding(MyCacheActivity target) {
    // The single-argument form uses the window's decor view as the root, so it works only after
    // the activity's content has been set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyCacheActivity_ViewBinding(final MyCacheActivity target, View source) {
    this.target = target;

    View view;
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mListView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_edit, "field 'mEditText' and method 'onClickEdit'");
    target.mEditText = Utils.castView(view, R.id.tv_edit, "field 'mEditText'", TextView.class);
    // The clickable views are kept in fields so unbind can detach their listeners later.
    editView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEdit();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_delete, "field 'mDeleteBtn' and method 'onClickDelete'");
    target.mDeleteBtn = Utils.castView(view, R.id.btn_delete, "field 'mDeleteBtn'", Button.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDelete();
      }
    });
    target.mCacheDeleteView = Utils.findRequiredViewAsType(source, R.id.view_cache_delete, "field 'mCacheDeleteView'", RelativeLayout.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    // The select-all button is looked up for its click handler only; no activity field receives
    // it.
    view = Utils.findRequiredView(source, R.id.btn_select_all, "method 'onClickSelectAll'");
    selectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSelectAll();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyCacheActivity target = this.target;
    // A second call throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
    target.mEditText = null;
    target.mDeleteBtn = null;
    target.mCacheDeleteView = null;
    target.mEmptyView = null;

    editView.setOnClickListener(null);
    editView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    selectAllView.setOnClickListener(null);
    selectAllView = null;
  }
}
