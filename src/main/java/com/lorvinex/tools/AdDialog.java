/*
 * Builds a full-screen dialog that shows an inflated ad layout. The Builder inflates ad_layout,
 * adds it as content that fills the window, and wires its skip button to dismiss the dialog. The
 * show, dismiss and isShowing overrides just call the Dialog versions.
 */
package com.lorvinex.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.ttkvod.BaseActivity;

public class AdDialog extends Dialog{
	BaseActivity context;
	View view;
	
	public AdDialog(BaseActivity context) {
		super(context);
		this.context = context;
	}
	
	public AdDialog(BaseActivity context,int theme) {
		super(context,theme);
		this.context = context;
	}
	
	
	public void setView(View view) {
		this.view = view;
	}

	public void loadAd() {
		
	}
	
	@Override
	public void show() {
		super.show();
		
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public boolean isShowing() {
		return super.isShowing();
	}
	
	public static class Builder{
		BaseActivity context;
		
		public Builder(BaseActivity context) {
			this.context = context;
		}
		
		public AdDialog create(){
			// The dialog is final so the anonymous skip listener below can capture it.
			final AdDialog dialog  = new AdDialog(context,R.style.adDialogStyle);
			View layout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ad_layout, null);
			dialog.setView(layout);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));
			// The window is sized as well as the content view, so the dialog fills the screen
			// instead of wrapping its content.
			dialog.getWindow().setLayout(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
			// ad_layout must contain skipBtn, or findViewById returns null and the next call
			// throws.
			TextView skipBtn = (TextView) layout.findViewById(R.id.skipBtn);
			skipBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
				}
			});
			
			
			return dialog;
		}
	}
	

	
}
