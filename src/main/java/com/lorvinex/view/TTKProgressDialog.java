/*
 * A dialog showing a description text and a progress bar from the progress_view layout. Dialog
 * runs onCreate on the first show, and the two view fields are assigned only there, so setMessage,
 * setText and setType need the dialog to have been shown once. show and cancel pass those views to
 * an optional OnDialogListener after the base behaviour runs.
 */
package com.lorvinex.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.ttkvod.BaseActivity;

public class TTKProgressDialog extends Dialog {

	BaseActivity mContext;
	private TextView mtextDescription;
	private ProgressBar mProgressBar;
	private boolean isBackPressed = false;
	private OnDialogListener mListener;
	
	public TTKProgressDialog(BaseActivity context) {
		super(context, R.style.MyDialog);
		mContext = context;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch that reaches the dialog, including touches outside its window,
		// while it is showing.
		return this.isShowing();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_view);
		mtextDescription = (TextView) findViewById(R.id.progressDescription);
		mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
	}
	
	public TTKProgressDialog DialogCreate()
	{
		show();
		return this;
	}
	public void setEnbleBack(boolean enble)
	{
		// True makes onBackPressed ignore the back key; false keeps the default cancel-on-back.
		isBackPressed = enble;
	}
	
	@Override
	public void onBackPressed() {
		if(!isBackPressed)
			super.onBackPressed();
	}
	
	@Override
	public void dismiss() {
		// Skipping the call when the dialog is hidden makes repeated dismiss calls harmless.
		if(this.isShowing())
		{
			super.dismiss();
		}
	}
	
	@Override
	public void show() {
		super.show();
		if(mListener != null) {
			// super.show has already run onCreate, so the views handed to the listener are set.
			mListener.onShow(mtextDescription, mProgressBar);
		}
	}

	public void setMessage(String msg) {
		if(msg != null)
			mtextDescription.setText(msg);
	}
	
	public TTKProgressDialog setText(String description)
	{
		// Delegates to setType, so it also makes the progress bar visible.
		setType(description);
		return this;
	}
	public TTKProgressDialog setType(String description)
	{
		mProgressBar.setVisibility(View.VISIBLE);
		mtextDescription.setText(description);
		return this;
	}
	
	@Override
	public void cancel() {
		// Dialog.cancel also dismisses the dialog; the listener is told afterwards.
		super.cancel();
		if(mListener != null) {
			mListener.onCancel(mtextDescription, mProgressBar);
		}
	}
	
	public void setOnDialogListener(OnDialogListener listener) {
		this.mListener = listener;
	}
	
	public interface OnDialogListener {
		public void onShow(TextView message, ProgressBar progressBar);
		public void onCancel(TextView message, ProgressBar progressBar);
	}
}
