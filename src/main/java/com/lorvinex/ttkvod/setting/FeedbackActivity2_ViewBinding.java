package com.lorvinex.ttkvod.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qpstv.app.R;

/**
 * This is the binder behind ButterKnife.bind(this) in FeedbackActivity2. It fills that class's
 * annotated view fields.
 */
public class FeedbackActivity2_ViewBinding implements Unbinder {
  private FeedbackActivity2 target;

  @UiThread
  public FeedbackActivity2_ViewBinding(FeedbackActivity2 target) {
    // With no source view, lookups use the window's decor view, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FeedbackActivity2_ViewBinding(FeedbackActivity2 target, View source) {
    this.target = target;

    // Each required lookup fails if the id is missing or the view has another type.
    target.mSubmitBtn = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'mSubmitBtn'", Button.class);
    target.mInputContent = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'mInputContent'", EditText.class);
    target.mInputOthersNum = Utils.findRequiredViewAsType(source, R.id.et_others_num, "field 'mInputOthersNum'", EditText.class);
    // The array order follows the @BindViews ids, first to sixth, which is the order initView
    // pairs with the feedback types.
    target.mTypeViews = Utils.arrayOf(
        Utils.findRequiredViewAsType(source, R.id.tv_first_type, "field 'mTypeViews'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_second_type, "field 'mTypeViews'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_third_type, "field 'mTypeViews'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_fourth_type, "field 'mTypeViews'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_fifth_type, "field 'mTypeViews'", TextView.class), 
        Utils.findRequiredViewAsType(source, R.id.tv_sixth_type, "field 'mTypeViews'", TextView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedbackActivity2 target = this.target;
    // Unbinding works once: the target is cleared first, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSubmitBtn = null;
    target.mInputContent = null;
    target.mInputOthersNum = null;
    target.mTypeViews = null;
  }
}
