/*
 * A list adapter for the bottom menus that keeps item texts in an ArrayList and can append a fixed
 * cancel entry at the end. The array constructors build the list through init, while the list
 * constructors copy the list they are given; the flagged variants also add the cancel entry.
 * addItem and getItemCount allow for that entry, so it stays last and is not counted. getView
 * inflates a different row layout for the final position.
 */
package com.lorvinex.view.BottomMenu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.ttkvod.BaseActivity;

import java.util.ArrayList;

/**
 * 底部选择菜单的列表适配器
 * 
 */
public class SelectAdapter extends BaseAdapter {

	BaseActivity activity;
	private String[] title = null;
	/**
	 * 列表项文字
	 */
	ArrayList<String> titles;
	private boolean hasCancle = false;
	int color;

	public SelectAdapter(BaseActivity activity, String[] title) {
		this.activity = activity;
		this.title = title;
		init(false);
	}

	public SelectAdapter(BaseActivity activity, ArrayList<String> titles) {
		this.activity = activity;
		this.titles = new ArrayList<String>();
		this.titles.addAll(titles);
	}

	public SelectAdapter(BaseActivity activity, String[] title, boolean isCancle) {
		// The chained constructor has already filled titles through init(false); init runs again
		// below and rebuilds the list, adding the cancel entry when isCancle is true.
		this(activity, title);
		this.hasCancle = isCancle;
		init(isCancle);
	}
	
	public SelectAdapter(BaseActivity activity, ArrayList<String> titles ,boolean isCancle) {
		this(activity, titles);
		this.hasCancle = isCancle;
		if (isCancle) {
			this.titles.add("取消");
		}
	}

	public void addItem(String item){
		if(hasCancle){
			// With a cancel entry present, new items go just before it: adding B to [A, cancel]
			// gives [A, B, cancel].
			titles.add(titles.size()-1,item);
		}else{
			titles.add(item);
		}
		notifyDataSetChanged();
	}
	
	public String getItemText(int position){
		return titles.get(position);
	}
	
	public void removeItem(int index){
		titles.remove(index);
		notifyDataSetChanged();
	}
	
	public int getItemCount(){
		// Leaves out the cancel entry: three stored items with cancel report 2, while three stored
		// items without it report 3.
		return hasCancle?titles.size()-1:titles.size();
	}
	
	private void init(boolean isCancle) {
		titles = new ArrayList<String>();
		for (int i = 0; i < title.length; i++) {
			titles.add(title[i]);
		}
		if (isCancle) {
			titles.add("取消");
		}
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public String getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setTextColor(int color){
		this.color = color;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		TextView text;
		// The final row uses the last-item layout whether or not it is a cancel entry; only the
		// other rows apply the colour from setTextColor.
		if (position == titles.size() - 1) {
			view = LayoutInflater.from(activity).inflate(
					R.layout.select_atten_item_last, null);
			text = (TextView) view.findViewById(R.id.attenDesTitle);
			text.setTextColor(activity.getResources().getColor(
					R.color.text_deep_content));
		} else {
			view = LayoutInflater.from(activity).inflate(
					R.layout.select_atten_item, null);
			text = (TextView) view.findViewById(R.id.attenDesTitle);
			// Zero means setTextColor was never called, so the default colour resource is used.
			if(color!=0){
				text.setTextColor(color);
			}else
				text.setTextColor(activity.getResources().getColor(
					R.color.text_deep_content));
		}
		text.setText(titles.get(position));
		return view;
	}

}
