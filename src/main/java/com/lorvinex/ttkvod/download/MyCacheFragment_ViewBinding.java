/*
 * Fills six MyCacheFragment view fields from its view root and nulls them again on unbind. Each
 * lookup throws if its id is missing or the view has the wrong type, and the message names the
 * field. Unlike the activity binding, it attaches no click listeners; the fragment wires the edit
 * text's click itself.
 */
package com.lorvinex.ttkvod.download;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qpstv.app.R;
import com.lorvinex.view.CacheSizeView;

public class MyCacheFragment_ViewBinding implements Unbinder {
  private MyCacheFragment target;

  @UiThread
  public MyCacheFragment_ViewBinding(MyCacheFragment target, View source) {
    this.target = target;

    target.mGobackBtn = Utils.findRequiredView(source, R.id.btn_go_back, "field 'mGobackBtn'");
    target.mListView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'mListView'", RecyclerView.class);
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.tv_edit, "field 'mEditText'", TextView.class);
    target.mEmptyView = Utils.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    target.mCacheSizeView = Utils.findRequiredViewAsType(source, R.id.tv_SDcard_status, "field 'mCacheSizeView'", CacheSizeView.class);
    target.mAdLayout = Utils.findRequiredViewAsType(source, R.id.parent_ad, "field 'mAdLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyCacheFragment target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGobackBtn = null;
    target.mListView = null;
    target.mEditText = null;
    target.mEmptyView = null;
    target.mCacheSizeView = null;
    target.mAdLayout = null;
  }
}
