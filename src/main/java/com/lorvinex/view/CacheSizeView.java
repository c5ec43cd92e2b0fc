/*
 * A TextView that shows the total and available size of the storage used for cached videos,
 * refreshed every five seconds while attached. Sizes are read on a private HandlerThread, and the
 * text is set back on the UI thread with post. When no removable storage path is found, the config
 * flag is reset to false and primary storage is measured; otherwise the flag chooses which storage
 * to measure. Attach starts the thread and the loop, and detach stops both.
 */
package com.lorvinex.view;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.file.RootFile;
import com.lorvinex.tools.TTKVODUtil;
import com.lorvinex.ttkvod.download.VideoCacheUtil;

public class CacheSizeView extends TextView{
	private static final long REFRESH_SIZE_SPACE = 5000L;
	private long mAvailableSize;
	private long mTotleSize;
	private HandlerThread mThread;
	private Handler mHandler;
	public CacheSizeView(Context context) {
		this(context, null);
	}
	public CacheSizeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A new thread each time: the one quit at detach may still be ending.
		mThread = new HandlerThread("CacheSizeViewThread");
		mThread.start();
		mHandler = new Handler(mThread.getLooper());
		// The first read runs at once; r then reschedules itself on mHandler every
		// REFRESH_SIZE_SPACE milliseconds.
		mHandler.post(r);
	}
	private Runnable r = new Runnable() {
		
		@Override
		public void run() {
			getCacheSize();
			post(new Runnable() {
				
				@Override
				public void run() {
					// The sizes are written on the worker thread and read here on the UI thread
					// inside the posted runnable.
					setText(CacheSizeView.this.getContext().getString(R.string.cache_size_text, 
							TTKVODUtil.formateFileSizeWithDecimal(mTotleSize,2) ,TTKVODUtil.formateFileSizeWithDecimal(mAvailableSize,2)));
				}
			});
			// The repeat only stops when onDetachedFromWindow removes r.
			mHandler.postDelayed(this, REFRESH_SIZE_SPACE);
		}
	};
	
	
	private void getCacheSize() {
		String removeSD = RootFile.getStoragePath(true);
		// With no removable storage present, the saved choice is cleared so it cannot keep
		// pointing at storage that is gone.
		if(TextUtils.isEmpty(removeSD)){
			TTKVodConfig.setCacheVideoRemovedSD(false);
			mTotleSize = VideoCacheUtil.getSDcardTotleSize();
			mAvailableSize = VideoCacheUtil.getSDcardAvailableSize();
		}else{
			if(TTKVodConfig.isCacheVideoRemovedSD()){
				mTotleSize = VideoCacheUtil.getRemovedSDcardTotleSize();
				mAvailableSize = VideoCacheUtil.getRemovedSDcardAvailableSize();
			}else{
				mTotleSize = VideoCacheUtil.getSDcardTotleSize();
				mAvailableSize = VideoCacheUtil.getSDcardAvailableSize();
			}
		}
	}
	@Override
	protected void onDetachedFromWindow() {
		// Removing r before quitting the looper stops further refreshes; quit then ends the
		// thread.
		mHandler.removeCallbacks(r);
		mThread.quit();
		super.onDetachedFromWindow();
	}
}
