/*
 * Looks up five views of ServerInActivity by resource id, stores them in the activity's fields,
 * and nulls those fields again in unbind. Build it after the layout is set, and call unbind only
 * once.
 */
package com.lorvinex.ttkvod.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qpstv.app.R;
import com.lorvinex.view.IMPullView.IMListView;

public class ServerInActivity_ViewBinding implements Unbinder {
  private ServerInActivity target;

  @UiThread
  public ServerInActivity_ViewBinding(ServerInActivity target) {
    // With no root given, it searches the whole window through its decor view, so the content view
    // must already be in place.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ServerInActivity_ViewBinding(ServerInActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is absent; the typed lookups also cast to
    // the given class.
    target.mMenu = Utils.findRequiredView(source, R.id.btn_menu, "field 'mMenu'");
    target.mInputView = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'mInputView'", EditText.class);
    target.mSelectImgBtn = Utils.findRequiredViewAsType(source, R.id.btn_select_image, "field 'mSelectImgBtn'", ImageView.class);
    target.mSendBtn = Utils.findRequiredViewAsType(source, R.id.btn_send, "field 'mSendBtn'", Button.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.im_list_view, "field 'mListView'", IMListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ServerInActivity target = this.target;
    // Because target is cleared first, a second unbind reaches this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMenu = null;
    target.mInputView = null;
    target.mSelectImgBtn = null;
    target.mSendBtn = null;
    target.mListView = null;
  }
}
