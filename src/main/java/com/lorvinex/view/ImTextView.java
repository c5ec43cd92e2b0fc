/*
 * A TextView that turns web addresses in any text set on it into colored, clickable links that
 * open in WebActivity. setText routes the text through AddHyperlink. That method calls
 * GetHttpStart for each of three prefixes, which records each address as a start-to-end entry in a
 * map and uses HttpMapisConflict to reject ranges overlapping ones already found. Each range then
 * gets an ImURLSpan and a ForegroundColorSpan, and LinkMovementMethod is installed if at least one
 * link was found.
 */
package com.lorvinex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.ttkvod.web.WebActivity;

import java.util.HashMap;
import java.util.Map;

public class ImTextView extends TextView {
	int urlColor;

	public ImTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		urlColor=context.getResources().getColor(R.color.home_tab_selected);
	}

	public ImTextView(Context context) {
		super(context);
		mContext = context;
		urlColor=context.getResources().getColor(R.color.home_tab_selected);
	}

	public ImTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		urlColor=context.getResources().getColor(R.color.home_tab_selected);
	}

	Context mContext;

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(AddHyperlink(text), type);
	}
	
	public void setUrlColor(int c){
		this.urlColor=c;
	}

	@SuppressLint("UseSparseArrays")
	public Spannable AddHyperlink(CharSequence cs) {
		String[] HttpTitle = new String[] { "http://", "www.", "https://" };
		// HttpCharAddr Map的含义 0、Str起始 1、Str结尾
		Map<Integer, Integer> HttpCharAddr = new HashMap<Integer, Integer>();
		for (int i : new int[] { 2, 0, 1 }) { // 带协议头的先匹配
			GetHttpStart(cs, HttpTitle[i], HttpCharAddr);
		}

		String text = cs.toString();
		// 创建Spannable的Html连接
		Spannable spannable = new SpannableString(cs);
		// 集合的KeySet
		for (int key : HttpCharAddr.keySet()) {
			int Keyend = HttpCharAddr.get(key);
			// 已带协议头的链接原样使用，否则补上 http://
			if (text.startsWith(HttpTitle[0], key) || text.startsWith(HttpTitle[2], key)) {
				spannable.setSpan(new ImURLSpan(text.substring(key, Keyend),
						getContext()), key, Keyend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				spannable.setSpan(new ImURLSpan(HttpTitle[0]
						+ text.substring(key, Keyend), getContext()), key, Keyend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// TextView's constructor can call setText before mContext is assigned, when urlColor
			// is still 0. In that case the default color resource is used instead.
			spannable.setSpan(new ForegroundColorSpan(mContext == null ? getContext().getResources().getColor(R.color.home_tab_selected) : urlColor), key, Keyend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		// 必须设置Link否则无效
		if (HttpCharAddr != null && HttpCharAddr.size() != 0) {
			this.setMovementMethod(LinkMovementMethod.getInstance());
		}
		return spannable;
	}
	
	public void GetHttpStart(CharSequence charspan, String s, Map<Integer, Integer> HttpCharAddr) {
		String text = charspan.toString();
		int addr = 0;
		// for while 循环 text全部加入
		while (addr != -1) {
			// The first search must start at index 0. Setting addr to -1 makes the indexOf below
			// search from addr + 1 = 0.
			if (addr == 0) {
				addr = -1;
			}
			// 标题开始
			addr = text.indexOf(s, addr + 1);
			if (addr != -1) {
				int t = addr + s.length();
				while (t < text.length()) {
					int c = text.charAt(t);
					if ((c >= 33 && c <= 126) && t != (text.length() - 1)) {
						t++;
						continue;
					}
					if ((!HttpMapisConflict(HttpCharAddr, addr, t - addr)) && t > 0) {
						if (t == (text.length() - 1) && c >= 33 && c <= 126) {
							HttpCharAddr.put(addr, t + 1);
						} else {
							HttpCharAddr.put(addr, t);
						}
					}
					break;
				}
				// A match at 0 is turned into 1 so the next loop does not reset it to -1 and find
				// the same match again.
				addr = (addr == 0) ? 1 : addr;
			}
		}
	}

	/**
	 * Both comparisons are inclusive, so ranges that only touch count as a conflict: with [10,20]
	 * stored, a new [20,25] returns true.
	 */
	public boolean HttpMapisConflict(Map<Integer, Integer> HttpCharAddr, int start, int length){
		for (int key : HttpCharAddr.keySet()) {
		    	int KeyCount = HttpCharAddr.get(key);	
		    	if((start >= key||(start+length) >= key)&&(start <= KeyCount|| (start+length) <= KeyCount)){
		    		return true;
		    	}
		}
		return false;
	}

	class ImURLSpan extends URLSpan {
		public ImURLSpan(String url,Context context) {
			super(url);
			this.context=context;
		}

		@Override
		public void onClick(View widget) {
			// Opens the link in WebActivity with the span's URL, instead of sending the view
			// intent that URLSpan would send by default.
			Intent intent=new Intent();
			intent.setClass(context, WebActivity.class);
			intent.putExtra("url", this.getURL());
			intent.putExtra("isThisDownload", true);
			context.startActivity(intent);
		}
		
		Context context;
	}
}
