/*
 * Wraps a full-screen PopupWindow around a view supplied by the subclass, and animates that view
 * in from the bottom and back out. create inflates the base layout, places the view from getView
 * inside menuLayout and configures the popup. show and dismiss use the fields that create sets, so
 * create must run before either of them. show makes menuLayout visible with the in animation,
 * while dismiss hides it and, when an out animation exists, closes the popup only after that
 * animation ends. A tap on the surrounding base view notifies an optional listener and then
 * dismisses the menu.
 */
package com.lorvinex.view.BottomMenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.qpstv.app.R;

/**
 * 
 * 描    述:PopupWindow管理类,封装了popupwindow所需要的功能,并且实现了弹入弹出效果
 * <p>
 * 使用方法:继承该类,实现父类的抽象方法,并且调用父类相应的方法
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public abstract class BottomBaseMenu {

	/** 布局文件 */
	private View mView;
	/** 菜单布局 */
	private RelativeLayout menuLayout;
	/** PopupWindow */
	private PopupWindow mPopupWindow;
	/** PopupWindow父容器点击监听 */
	private OnParentViewClick mOnParentViewClick;
	/** PopupWindow消失监听 */
	private PopupWindow.OnDismissListener mOnDismissListener;

	// Closes the popup for message code 1, which the out animation's end callback in dismiss
	// sends; the handler is bound to the looper of the thread that constructs this object.
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				mPopupWindow.dismiss();
			}
		};
	};


	/** activity 上下文 */
	private Context context;

	public BottomBaseMenu(Context context) {
		this.context = context;
	}
	
	
	public Context getContext() {
		return context;
	}

	/**
	 * 
	 * 描述：点击父容器事件
	 */
	public void setOnParentViewClick(OnParentViewClick listener) {
		mOnParentViewClick = listener;
	}
	/**
	 * 
	 * 描述：PopupWindow消失监听
	 */
	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		mOnDismissListener = listener;
	}

	/**
	 * 
	 * 描述:创建对象，该方法必须在show之前调用，否则会
	 * 出现找不到父容器的控件空指针，所以在使用该工具类时，先调用这个方法
	 */
	public void create() {
		// 创建视图
		mView = LayoutInflater.from(context).inflate(R.layout.base_bottom_menu_layout, null);
		menuLayout = (RelativeLayout) mView.findViewById(R.id.menuLayout);
		// getView is called here, so anything a subclass reads inside getView must be set before
		// create runs.
		menuLayout.addView(getView());
		// Kept hidden until show makes it visible and attaches the in animation.
		menuLayout.setVisibility(View.GONE);
		
		mPopupWindow = new PopupWindow(mView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// 设置动画效果
		mPopupWindow.setAnimationStyle(R.style.popupwindowStyle);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// A background drawable is set alongside the outside-touch flag, because PopupWindow needs
		// one before an outside tap can close it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		//消失监听
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// The inner listener is always installed, so a listener passed to
				// setOnDismissListener after create is still called.
				if(mOnDismissListener!=null){
					mOnDismissListener.onDismiss();
				}
			}
		});

		// 点击事件
		mView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnParentViewClick != null) {
					// The parent-click listener runs before dismiss, while the menu is still on
					// screen.
					mOnParentViewClick.onClick(mView);
				}
				dismiss();
			}
		});
	}

	public View getLayoutView(){
		return menuLayout;
	}
	
	
	public PopupWindow getPopupWindow() {
		return mPopupWindow;
	}

	/**
	 * 
	 * 描述:弹出
	 */
	public void show() {
		// The window is MATCH_PARENT in both directions, so it covers the screen; Gravity.BOTTOM
		// with zero offsets means the menu's place inside the window comes from the layout.
		mPopupWindow.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
		
		menuLayout.setVisibility(View.VISIBLE);
		// A zero resource id means the subclass has no in animation, so the menu simply appears.
		if(getInAnimation()!=0){
			menuLayout.setAnimation(AnimationUtils.loadAnimation(context,getInAnimation()));
		}
	}

	/**
	 * 
	 * 描述:弹入效果
	 */
	protected abstract int getInAnimation();

	/**
	 * 
	 * 描述：弹出效果
	 */
	protected abstract int getOutAnimation();

	/**
	 * 
	 * 描述：隐藏
	 */
	public void dismiss() {
		// The menu is hidden first; when the out animation id is zero, the else branch closes the
		// popup immediately instead of waiting.
		menuLayout.setVisibility(View.GONE);
		if(getOutAnimation()!=0){
			Animation ani = AnimationUtils.loadAnimation(context,getOutAnimation());
			ani.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					// The base view is disabled while the out animation runs and is enabled again
					// when it ends.
					mView.setEnabled(false);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					mView.setEnabled(true);
					// The popup is closed by posting code 1 to the handler rather than by calling
					// dismiss directly inside this callback.
					handler.sendEmptyMessage(1);
				}
			});
			menuLayout.setAnimation(ani);
		}else
			mPopupWindow.dismiss();
	}

	/**
	 * 
	 * 描 述：设置对象中需要的布局
	 * <p>
	 */
	protected abstract View getView();

	/**
	 * 
	 * 描 述:父容器点击事件接口
	 * <p>
	 */
	public interface OnParentViewClick {
		public void onClick(View v);
	}
}
