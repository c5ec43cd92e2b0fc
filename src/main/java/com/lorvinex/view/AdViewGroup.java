/*
 * A LinearLayout that prints each window visibility change to standard output. The override
 * replaces the inherited callback and does not call it.
 */
package com.lorvinex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AdViewGroup extends LinearLayout {

	public AdViewGroup(Context context) {
		super(context);
	}

	public AdViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		System.out.println("visible = " + visibility);
	}
}
