/*
 * Base for bottom popup menus built on a PopupWindow. Subclasses supply the content view, an
 * optional anchor view, and in and out animation resources. create must run before show or
 * dismiss: it inflates the frame, puts getView into menuLayout and builds mPopupWindow, and those
 * two methods use all of these. A click on the frame that its children do not consume notifies
 * OnParentViewClick and then dismisses the menu. dismiss plays the out animation on menuLayout and
 * closes the popup only when it ends.
 */
package com.lorvinex.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.qpstv.app.R;

public abstract class BaseMenu {
	protected PopupWindow mPopupWindow;
	private PopupWindow.OnDismissListener mOnDismissListener;
	private View mView;
	protected RelativeLayout menuLayout;
	private OnParentViewClick mOnParentViewClick;

	/**
	 * Message 1 comes from the out animation's end callback, so the window closes only after the
	 * animation has finished.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				mPopupWindow.dismiss();
			}
		}

	};

	protected abstract View getView();

	public BaseMenu(Context context) {
		this.context = context;
	}

	protected abstract int getInAnimation();

	protected abstract int getOutAnimation();

	protected Context context;

	public Context getContext() {
		return context;
	}

	protected abstract View getShowView();

	public void setOnParentViewClick(OnParentViewClick onParentViewClick) {
		mOnParentViewClick = onParentViewClick;
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		mOnDismissListener = listener;
	}

	public void create() {

		mView = LayoutInflater.from(context).inflate(
				R.layout.base_menu_layout, null);

		menuLayout = (RelativeLayout) mView.findViewById(R.id.menuLayout);
		menuLayout.addView(getView());
		// Content starts hidden; show makes it visible and attaches the in animation.
		menuLayout.setVisibility(View.GONE);

		mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setAnimationStyle(R.style.popupwindowStyle);
		mPopupWindow.update();

		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// A non-null background lets outside touches and the back key dismiss a focusable
		// PopupWindow on older platform versions.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (mOnDismissListener != null)
					mOnDismissListener.onDismiss();
			}
		});

		mView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnParentViewClick != null)
					mOnParentViewClick.onClick(mView);
				dismiss();
			}
		});
	}

	public void show() {
		// A null getShowView falls back to the popup's own root view as the anchor. The popup
		// always fills its parent and sits at the bottom.
		mPopupWindow
				.showAtLocation(
						getShowView() == null ? mView : getShowView(),
						Gravity.BOTTOM, 0, 0);
		menuLayout.setVisibility(View.VISIBLE);
		// A resource id of 0 means no animation.
		if (getInAnimation() != 0) {
			menuLayout.setAnimation(AnimationUtils.loadAnimation(context,
					getInAnimation()));
		}
	}

	public void dismiss() {
		menuLayout.setVisibility(View.GONE);
		// With an out animation, the window stays open while the animation runs. With none, it
		// closes at once.
		if (getOutAnimation() != 0) {
			Animation animation =AnimationUtils.loadAnimation(context, getOutAnimation());
			animation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation anim) {
					// Disabling the frame during the animation stops a further tap from starting a
					// second dismiss.
					mView.setEnabled(false);
				}
				
				@Override
				public void onAnimationRepeat(Animation anim) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation anim) {
					mView.setEnabled(true);
					handler.sendEmptyMessage(1);
				}
			});
			menuLayout.setAnimation(animation);
		} else {
			mPopupWindow.dismiss();
		}

	}

	public View getLayoutView() {
		return menuLayout;
	}

	public PopupWindow getPopupWindow() {
		return mPopupWindow;
	}

	public static interface OnParentViewClick {
		public void onClick(View v);
	}
}
