/*
 * Fills a MyCacheAdapter row holder's fields from its item view and clears them again on unbind. A
 * lookup throws if an id is missing or the view has the wrong type, so this binding only suits
 * rows inflated from a layout that holds every listed view. The adapter's title and footer holders
 * are not bound this way.
 */
package com.lorvinex.ttkvod.download;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qpstv.app.R;

public class MyCacheAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MyCacheAdapter.ViewHolder target;

  @UiThread
  public MyCacheAdapter$ViewHolder_ViewBinding(MyCacheAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each call names its field in the message, so a failed lookup reports which field it was for.
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.check_box, "field 'checkBox'", CheckBox.class);
    // The image id comes from com.selmeno.dlna.R, not the app's R class.
    target.image = Utils.findRequiredViewAsType(source, com.selmeno.dlna.R.id.image, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'title'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'content'", TextView.class);
    target.arrow = Utils.findRequiredViewAsType(source, R.id.iv_cache_goArrow, "field 'arrow'", ImageView.class);
    target.adLayout = Utils.findRequiredViewAsType(source, R.id.adLayout, "field 'adLayout'", ViewGroup.class);
    target.cacheInfoLayout = Utils.findRequiredView(source, R.id.cacheInfoLayout, "field 'cacheInfoLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MyCacheAdapter.ViewHolder target = this.target;
    // Unbinding twice throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkBox = null;
    target.image = null;
    target.title = null;
    target.content = null;
    target.arrow = null;
    target.adLayout = null;
    target.cacheInfoLayout = null;
  }
}
