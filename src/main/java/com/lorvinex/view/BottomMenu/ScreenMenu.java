/*
 * A bottom menu whose content is a list with a title. getView inflates the list layout, binds the
 * SelectAdapter given through setAdapter, and wraps item clicks so that each click closes the menu
 * before the caller's listener runs. The setters return this so they can be chained before create,
 * which is the point where getView reads adapter and title.
 */
package com.lorvinex.view.BottomMenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.qpstv.app.R;

/**
 * 描 述：弹出菜单，将弹出菜单的相关功能封装了
 */
@SuppressLint("InflateParams")
public class ScreenMenu extends BottomBaseMenu {

	/** ListView控件以及适配器,标题 */
	private SelectAdapter adapter;
	private ListView mListView;
	private String title;
	private Context context;
	private AdapterView.OnItemClickListener listener;

	/**
	 * 描述：构造函数
	 */
	public ScreenMenu(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * 
	 * 描 述:设置标题（目前不保存标题，标题栏不显示）
	 */
	public ScreenMenu setTitle(String title) {
		return this;
	}

	/**
	 * 
	 * 描 述：添加列表项
	 */
	public void addItem(String item) {
		// Delegates to the adapter, so setAdapter must be called first; the adapter refreshes the
		// list view itself.
		adapter.addItem(item);
	}

	/**
	 * 
	 * 描 述：删除列表项
	 */
	public void remove(int index) {
		adapter.removeItem(index);
	}

	/**
	 * 
	 * 描 述：获取item数量
	 */
	public int getItemCount() {
		return adapter.getItemCount();
	}

	/**
	 * 
	 * 描述：设置适配器
	 */
	public ScreenMenu setAdapter(SelectAdapter adapter) {
		this.adapter = adapter;
		return this;
	}

	/**
	 * 
	 * 描 述：设置列表项点击事件监听
	 * <p>
	 * 注意：该监听在点击item后自动隐藏菜单
	 */
	public ScreenMenu setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	protected View getView() {
		// 实例化该对象
		View view = LayoutInflater.from(context).inflate(
				R.layout.screen_layout, null);
		mListView = (ListView) view.findViewById(R.id.screenList);
		// Binds the adapter that is set when create runs; a later call to setAdapter does not
		// reach this list.
		mListView.setAdapter(adapter);
		mListView.setDividerHeight(1);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// dismiss runs first, so the menu starts closing even if the listener then opens
				// another screen.
				dismiss();
				if (listener != null)
					listener.onItemClick(parent, view, position, id);
			}
		});
		TextView textTitle = (TextView) view.findViewById(R.id.menuTitle);
		// A null or empty title hides the header view instead of showing a blank one.
		if (!TextUtils.isEmpty(title)) {
			textTitle.setText(title);
		} else {
			textTitle.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * 
	 * 描述：获取列表对象
	 */
	public ListView getListView() {
		return mListView;
	}

	@Override
	protected int getInAnimation() {
		return R.anim.roll_out;
	}

	@Override
	protected int getOutAnimation() {
		return R.anim.bottom_out;
	}

}
