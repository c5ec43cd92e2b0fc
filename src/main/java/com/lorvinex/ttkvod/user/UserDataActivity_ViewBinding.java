/*
 * Looks up each @BindView field of UserDataActivity by id, assigns it, and clears all of them
 * again on unbind. The one-argument constructor binds against the activity's decor view. The field
 * description strings appear in ButterKnife's error when a required view is missing or has the
 * wrong type.
 */
package com.lorvinex.ttkvod.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qpstv.app.R;
import com.lorvinex.view.RoundImageView;

public class UserDataActivity_ViewBinding implements Unbinder {
	/**
	 * Non-null only while bound; unbind uses it to detect a second call.
	 */
	private UserDataActivity target;

	@UiThread
	public UserDataActivity_ViewBinding(UserDataActivity target) {
		// Searches the whole window from the decor view, so every bound id must exist in the
		// window's view hierarchy.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public UserDataActivity_ViewBinding(UserDataActivity target, View source) {
		this.target = target;

		target.mHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'mHead'", RoundImageView.class);
		target.mNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'mNickname'", TextView.class);
		target.mRegisterDate = Utils.findRequiredViewAsType(source, R.id.tv_register_date, "field 'mRegisterDate'", TextView.class);
		target.mLogoutBtn = Utils.findRequiredViewAsType(source, R.id.btn_logout, "field 'mLogoutBtn'", Button.class);
		target.mPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'mPhone'", TextView.class);
		target.mHeadGroup = Utils.findRequiredView(source, R.id.group_head, "field 'mHeadGroup'");
		target.mNicknameGroup = Utils.findRequiredView(source, R.id.group_nickname, "field 'mNicknameGroup'");
		target.mPhoneParent = Utils.findRequiredView(source, R.id.parent_phone, "field 'mPhoneParent'");
		target.mRegistDateParent = Utils.findRequiredView(source, R.id.group_register_date, "field 'mRegistDateParent'");
	}

	@Override
	@CallSuper
	public void unbind() {
		UserDataActivity target = this.target;
		// A second unbind throws, because the first call sets target to null; clearing the fields
		// afterwards drops the activity's references to the views.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mHead = null;
		target.mNickname = null;
		target.mRegisterDate = null;
		target.mLogoutBtn = null;
		target.mPhone = null;
		target.mHeadGroup = null;
		target.mNicknameGroup = null;
		target.mPhoneParent = null;
		target.mRegistDateParent = null;
	}
}
