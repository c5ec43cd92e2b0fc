/*
 * Shows the downloads that have not yet finished and lets the user stop, start or delete them. On
 * creation, a background HandlerThread reads the unfinished downloads from DownLoadModel into
 * mCachingList, keyed by video id. Back on the main thread it builds the RecyclerView adapter over
 * that same list and subscribes to EventBus. Download events from the service then update, add or
 * drop entries and recompute whether every item is stopped or failed, which decides if the toggle
 * reads stop-all or start-all. Taps on items, the toggle and the delete bar send the chosen
 * downloads to DownloadVideoService.
 */
package com.lorvinex.ttkvod.download;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.qpstv.app.R;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.Download;
import com.lorvinex.entity.event.DownloadEventMessage;
import com.lorvinex.entity.event.LoginEventMessage;
import com.lorvinex.entity.event.SdcardStatusEventMessage;
import com.lorvinex.services.DownloadVideoService;
import com.lorvinex.sql.model.DownLoadModel;
import com.lorvinex.tools.CheckNetState;
import com.lorvinex.tools.LinkedSparseArray;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.setting.SettingActivity;
import com.lorvinex.view.DividerItemDecoration;
import com.lorvinex.view.TextDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CachingActivity extends BaseActivity
{
	private static final String TAG = "CachingActivity";

	/**
	 * Bound to the worker thread's looper; it runs database reads off the main thread and is also
	 * handed to the adapter.
	 */
	private Handler mHandler;

	/**
	 * True when every listed item is in the stop or error state (and also for an empty list);
	 * onClickStopAll uses it to choose between startAll and stopAll.
	 */
	private boolean isAllStoped;

	/**
	 * Volatile because onDestroy sets it on the main thread while posted reload tasks check it, so
	 * they do not re-register with EventBus after the activity is gone.
	 */
	private volatile boolean mDestroyed;

	@BindView(R.id.list_view)
	RecyclerView mRecyclerView;

	@BindView(R.id.empty_view)
	View mEmptyView;

	@BindView(R.id.view_cache_delete)
	RelativeLayout mCacheDeleteView;

	@BindView(R.id.group_stop_all)
	RelativeLayout mStopAllView;

	@BindView(R.id.tv_edit)
	TextView mEditBtn;

	@BindView(R.id.iv_stop_icon)
	ImageView mStopAllIcon;

	@BindView(R.id.tv_stop_text)
	TextView mStopAllText;

	@BindView(R.id.btn_select_all)
	Button mSelectAllBtn;

	@BindView(R.id.btn_delete)
	Button mDeleteBtn;

	/**
	 * The adapter holds this same instance, so every change here must be followed by an adapter
	 * notify call before the rows reflect it.
	 */
	private LinkedSparseArray<Download> mCachingList;

	private CachingAdapter mAdapter;

	private HandlerThread mHandlerThread;

	/**
	 * Keeps the empty view and edit button in step with the list; notifyItemChanged reaches
	 * onItemRangeChanged, and notifyDataSetChanged reaches onChanged.
	 */
	private RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver()
	{
		@Override
		public void onChanged()
		{
			itemUpdate();
		}

		@Override
		public void onItemRangeChanged(int positionStart, int itemCount)
		{
			itemUpdate();
		}
	};

	/**
	 * Runs on the main thread. Each action sets the matching state on the listed entry and redraws
	 * only its row, or appends an unknown download with a full refresh. Start, waiting and prepare
	 * clear isAllStoped directly, since one active item is enough. Stop, error and removals rescan
	 * the whole list instead.
	 */
	@Subscribe(threadMode= ThreadMode.MAIN)
	public void handleDownloadEvent(DownloadEventMessage message)
	{
		if(message.mDownload!=null)
		{
			Download old;
			int videoId;
			switch (message.mAction)
			{
				case "com.lanfanqie.video.download_publish_progress":
					videoId = message.mDownload.getVideoId();
					old = mCachingList.get(videoId);
					if (old != null)
					{
						//更新进度
						old.setScale(message.mDownload.getScale());
						old.setCurrentSize(message.mDownload.getCurrentSize());
						old.setTotleSize(message.mDownload.getTotleSize());
						old.setState(DownLoadModel.DOWNLOAD_STATE_DOWNLOADING);
						//更新列表
						mAdapter.notifyItemChanged(mCachingList.indexOfKey(videoId));
					} else
					{
						// An id not yet listed is appended; the full refresh is used because a row
						// is inserted rather than changed.
						addToList(message.mDownload);
						mAdapter.notifyDataSetChanged();
					}
					break;
				case "com.lanfanqie.video.download_start":
					videoId = message.mDownload.getVideoId();
					old = mCachingList.get(videoId);

					if (old != null)
					{
						old.setState(DownLoadModel.DOWNLOAD_STATE_DOWNLOADING);
						mAdapter.notifyItemChanged(mCachingList.indexOfKey(videoId));
					} else
					{
						addToList(message.mDownload);
						mAdapter.notifyDataSetChanged();
					}
					isAllStoped = false;
					changeStopAllView();
					break;
				case "com.lanfanqie.video.download_stop":
					videoId = message.mDownload.getVideoId();
					old = mCachingList.get(videoId);
					if (old != null)
					{
						old.setState(DownLoadModel.DOWNLOAD_STATE_STOP);
						mAdapter.notifyItemChanged(mCachingList.indexOfKey(videoId));
					} else
					{
						addToList(message.mDownload);
						mAdapter.notifyDataSetChanged();
					}
					checkIsAllStop();
					changeStopAllView();
					break;
				case "com.lanfanqie.video.download_complete":
					videoId = message.mDownload.getVideoId();
					old= mCachingList.get(videoId);
					if(old!=null)
					{
						old.setState(DownLoadModel.DOWNLOAD_STATE_COMPLETE);
					}
					// A completed download leaves this list whether or not it was found, so remove
					// runs outside the null check.
					mCachingList.remove(videoId);
					mAdapter.notifyDataSetChanged();
					checkIsAllStop();
					changeStopAllView();
					break;
				case "com.lanfanqie.video.download_waiting":
					videoId = message.mDownload.getVideoId();
					old = mCachingList.get(videoId);
					if (old != null)
					{
						old.setState(DownLoadModel.DOWNLOAD_STATE_WAITING);
						mAdapter.notifyItemChanged(mCachingList.indexOfKey(videoId));
					} else
					{
						addToList(message.mDownload);
						mAdapter.notifyDataSetChanged();
					}
					isAllStoped = false;
					changeStopAllView();
					break;
				case "com.lanfanqie.video.download_error":
					videoId = message.mDownload.getVideoId();
					old = mCachingList.get(videoId);
					if (old != null)
					{
						old.setState(DownLoadModel.DOWNLOAD_STATE_ERROR);
						mAdapter.notifyItemChanged(mCachingList.indexOfKey(videoId));
					} else
					{
						addToList(message.mDownload);
						mAdapter.notifyDataSetChanged();
					}
					checkIsAllStop();
					changeStopAllView();
					break;
				case "com.lanfanqie.video.download_prepare":
					videoId = message.mDownload.getVideoId();
					old = mCachingList.get(videoId);
					if (old != null)
					{
						old.setState(DownLoadModel.DOWNLOAD_STATE_PREPARE);
						mAdapter.notifyItemChanged(mCachingList.indexOfKey(videoId));
					} else
					{
						addToList(message.mDownload);
						mAdapter.notifyDataSetChanged();
					}
					isAllStoped = false;
					changeStopAllView();
					break;
				case "com.lanfanqie.video.file_error":
					videoId = message.mDownload.getVideoId();
					// A file error drops the entry outright, without recording an error state.
					mCachingList.remove(videoId);
					mAdapter.notifyDataSetChanged();
					checkIsAllStop();
					changeStopAllView();
					break;
				// Moves an entry to a new video id; an id that is not listed is ignored.
				case "com.lanfanqie.video.download_source_changed":
					videoId = message.mDownload.getVideoId();
					old= mCachingList.get(videoId);
					if(old!=null)
					{
						// The position is read before the old key is removed and then passed back
						// to put, so the renamed entry keeps its row and a single
						// notifyItemChanged is enough.
						int index = mCachingList.indexOfKey(videoId);
						mCachingList.remove(videoId);
						old.setVideoId(message.mNewVideoId);
						mCachingList.put(message.mNewVideoId,old,index);
						mAdapter.notifyItemChanged(index);
					}
					break;
				case "com.lanfanqie.video.download_add_task_finish":
					// The downloads are read from the database on the worker, then the list,
					// adapter and stop-all state are refreshed on the main thread.
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							final List<Download> loadingList = new DownLoadModel(CachingActivity.this).findLoadingDownload();
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									fillList(loadingList);
									mAdapter.notifyDataSetChanged();
									checkIsAllStop();
									changeStopAllView();
								}
							});
						}
					});

					break;
				default:
					break;
			}
			// Runs after every action, so the toggle bar hides as soon as the last entry is
			// removed.
			changeStartAllBtnState();
		}
	}

	/**
	 * Keys on the video id, the same key used by every get, remove and indexOfKey call in this
	 * class.
	 */
	private void addToList(Download download)
	{
		mCachingList.put(download.getVideoId(),download);
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_caching;
	}

	@Override
	protected void initView()
	{
		// Must come first: the bound view fields stay null until binding, and mEmptyView is used
		// on the next line.
		ButterKnife.bind(this);
		TextView emptyText = (TextView) mEmptyView.findViewById(R.id.tv_empty);
		emptyText.setText("没有正在缓存的视频");

		// The delete bar stays hidden until onClickEdit enters select mode.
		mCacheDeleteView.setVisibility(View.GONE);
	}

	@Override
	protected void initialize()
	{
		// This worker thread is quit in onDestroy.
		mHandlerThread = new HandlerThread("CachingThread");
		mHandlerThread.start();
		mHandler = new Handler(mHandlerThread.getLooper());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The dialog stays up until the posted load finishes and the UI runnable cancels it.
		progressDialog.DialogCreate();
		// Loading runs on the worker and the list view is built only afterwards, so mAdapter is
		// null until then; changeDeleteBtnState, onClickEdit and onClickSelectAll guard against
		// that.
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				loadData();
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						progressDialog.cancel();
						initListView();
						checkIsAllStop();
						changeStopAllView();

						// The activity may have been destroyed while loading, so registration is
						// skipped rather than left subscribed after onDestroy.
						if (!mDestroyed)
						{
							registerReceiver();
						}

						changeStartAllBtnState();
					}
				});
			}
		});
	}

	@Override
	protected void onDestroy()
	{
		// HandlerThread.quit drops queued tasks that have not started, so no new database read
		// begins after destruction.
		mHandlerThread.quit();
		mDestroyed = true;
		unregisterReceiver();

		super.onDestroy();
	}
	private void registerReceiver(){
		EventBus.getDefault().register(this);
	}

	private void unregisterReceiver(){
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onEvent(LoginEventMessage event){
	}

	/**
	 * With no thread mode given, EventBus delivers this on the poster's thread. Only the case
	 * where the cache lives on an SD card that is no longer mounted triggers a reload; every other
	 * combination is ignored.
	 */
	@Subscribe
	public void onSdcardStatusEvent(SdcardStatusEventMessage eventMessage)
	{
		if (eventMessage.isCacheInSdcard)
		{// 缓存在内存卡上
			if (!eventMessage.isSdcardMounted)
			{// 内存卡上的缓存被移除，刷新列表
				// Unsubscribed while the downloads are re-read on the worker and the list is
				// refilled on the main thread, so download events cannot touch it mid-reload. It is
				// re-registered on the main thread after the refresh.
				unregisterReceiver();
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						final List<Download> loadingList = new DownLoadModel(CachingActivity.this).findLoadingDownload();

						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								fillList(loadingList);
								mAdapter.notifyDataSetChanged();
								checkIsAllStop();
								changeStopAllView();

								changeStartAllBtnState();

								if (!mDestroyed)
								{
									registerReceiver();
								}
							}
						});
					}
				});
			}
		}
	}

	/**
	 * Runs on the worker. The list is created only once, so later reloads through fillList refill
	 * the same instance the adapter already holds.
	 */
	private void loadData()
	{
		if (mCachingList == null)
		{
			mCachingList = new LinkedSparseArray<>();
		}
		DownLoadModel downLoadControl = new DownLoadModel(this);
		fillList(downLoadControl.findLoadingDownload());
	}

	/** Lists these downloads in place of those listed before. */
	private void fillList(List<Download> loadingList)
	{
		// Clearing first means a null result leaves the list empty rather than stale.
		mCachingList.clear();
		if (loadingList != null)
		{
			for (Download load : loadingList)
			{
				addToList(load);
			}
		}
	}

	private void initListView()
	{
		// The adapter reads mCachingList directly rather than a copy made here.
		mAdapter = new CachingAdapter(mRecyclerView, mCachingList);
		mAdapter.setHandler(mHandler);
		// Registering the observer does not fire it, so itemUpdate is called explicitly at the end
		// of this method for the initial state.
		mAdapter.registerAdapterDataObserver(mDataObserver);

		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));

		mRecyclerView.setAdapter(mAdapter);

		mRecyclerView.addItemDecoration(new DividerItemDecoration(1));

		mAdapter.setItemOnClickListener(new CachingAdapter.CachingItemOnClickListener()
		{
			@Override
			public void onCachingItemClick(final Download download)
			{
				Intent intent;
				switch (download.getState())
				{
					case DownLoadModel.DOWNLOAD_STATE_DOWNLOADING:
					case DownLoadModel.DOWNLOAD_STATE_PREPARE:
						// 暂停下载任务
						intent = new Intent(CachingActivity.this, DownloadVideoService.class);
						intent.setAction("com.lanfanqie.video.stop_download_task");
						intent.putExtra("entity_download", download);
						startService(intent);
						// The row is marked stopped at once, without waiting for the service's
						// stop event, so the toggle can switch to start-all immediately.
						download.setState(DownLoadModel.DOWNLOAD_STATE_STOP);
						mAdapter.notifyItemChanged(mCachingList.indexOfKey(download.getVideoId()));

						checkIsAllStop();
						changeStopAllView();
						break;
					case DownLoadModel.DOWNLOAD_STATE_WAITING:
					case DownLoadModel.DOWNLOAD_STATE_STOP:
					case DownLoadModel.DOWNLOAD_STATE_ERROR:
						// 开始下载任务
						if (!CheckNetState.isNetworkAvailable(CachingActivity.this))
						{
							showMsg("无网络链接");
							break;
						}else{
							// When caching off Wi-Fi is not allowed in settings and the device is
							// not on Wi-Fi, a dialog asks first; confirming stores true under
							// "wifiCache" before starting the task, and cancelling does nothing.
							if(!SettingActivity.isUnWIFICache()&&!CheckNetState.isWifi(CachingActivity.this)){
								TextDialog.Builder builder = new TextDialog.Builder(CachingActivity.this);
								builder.setTitle("提示");
								builder.setMessage("当前不再Wifi环境下，是否需要继续下载?");
								builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								});
								builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										TTKVodConfig.setBooleanByKey("wifiCache", true);
										Intent intent = new Intent(CachingActivity.this, DownloadVideoService.class);
										intent.setAction("com.lanfanqie.video.start_download_task");
										intent.putExtra("entity_download", download);
										startService(intent);
									}
								});
								builder.create().show();
								break;
							}
							// On Wi-Fi, or when caching off Wi-Fi is allowed, the task starts
							// directly; the row changes only when the service posts its events.
							intent = new Intent(CachingActivity.this, DownloadVideoService.class);
							intent.setAction("com.lanfanqie.video.start_download_task");
							intent.putExtra("entity_download", download);
							startService(intent);
							break;
						}
					default:
						break;
				}
			}

			@Override
			public void onItemChecked(boolean isChecked)
			{
				changeDeleteBtnState();
			}
		});

		itemUpdate();
	}

	/**
	 * Shows the empty view and disables editing when the list is null or empty, and the reverse
	 * otherwise.
	 */
	private void itemUpdate()
	{
		if (mCachingList == null || mCachingList.size() == 0)
		{
			mEmptyView.setVisibility(View.VISIBLE);
			mRecyclerView.setVisibility(View.GONE);

			mEditBtn.setEnabled(false);
		} else
		{
			mEmptyView.setVisibility(View.GONE);
			mRecyclerView.setVisibility(View.VISIBLE);

			mEditBtn.setEnabled(true);
		}
	}

	/**
	 * Returns at the first item whose state is neither error nor stop. Example: states [STOP,
	 * ERROR] leave isAllStoped true, while [STOP, WAITING] set it false at index 1. An empty list
	 * also yields true.
	 */
	private void checkIsAllStop()
	{
		Download download;
		for (int i=0; i<mCachingList.size(); i++)
		{
			download = mCachingList.valueAt(i);
			if (download.getState() != DownLoadModel.DOWNLOAD_STATE_ERROR && download.getState() != DownLoadModel.DOWNLOAD_STATE_STOP)
			{
				this.isAllStoped = false;
				return;
			}
		}

		this.isAllStoped = true;
	}

	private void changeStartAllBtnState()
	{
		boolean isVisible = mCachingList != null && mCachingList.size() != 0;
		if (isVisible)
		{
			this.mStopAllView.setVisibility(View.VISIBLE);
		} else
		{
			this.mStopAllView.setVisibility(View.GONE);
		}
	}

	/**
	 * When all are stopped the control offers start-all, since onClickStopAll will then call
	 * startAll; otherwise it offers stop-all.
	 */
	private void changeStopAllView()
	{
		if (isAllStoped)
		{
			this.mStopAllIcon.setImageResource(R.drawable.ic_start_all);
			this.mStopAllText.setText(R.string.start_all);
		} else
		{
			this.mStopAllIcon.setImageResource(R.drawable.ic_stop_all);
			this.mStopAllText.setText(R.string.stop_all);
		}
	}

	/**
	 * Disabled with the plain label when the adapter is missing or nothing is selected; otherwise
	 * the label formats cache_delete_btn_text with the count, e.g. 3 selected passes 3.
	 */
	private void changeDeleteBtnState()
	{
		if (mAdapter == null)
		{
			mDeleteBtn.setText("删除");
			mDeleteBtn.setEnabled(false);
		} else
		{
			SparseIntArray selectedMap = mAdapter.getSelectedItem();
			if (selectedMap.size() == 0)
			{
				mDeleteBtn.setText("删除");
				mDeleteBtn.setEnabled(false);
			} else
			{
				mDeleteBtn.setText(getString(R.string.cache_delete_btn_text, selectedMap.size()));
				mDeleteBtn.setEnabled(true);
			}
		}
	}

	@OnClick(R.id.tv_edit)
	public void onClickEdit()
	{
		if (mAdapter != null)
		{
			// With nothing listed, the button always leaves select mode, even if the adapter was
			// in it.
			if (mCachingList == null || mCachingList.size() == 0)
			{
				mAdapter.openSelectMode(false);
				mEditBtn.setText("编辑");
				mCacheDeleteView.setVisibility(View.GONE);
			} else
			{
				if (mAdapter.isSelectMode())
				{// 退出编辑模式
					mAdapter.openSelectMode(false);
					mEditBtn.setText("编辑");
					mCacheDeleteView.setVisibility(View.GONE);
				} else
				{// 进入编辑模式
					mAdapter.openSelectMode(true);
					mEditBtn.setText("取消");
					mCacheDeleteView.setVisibility(View.VISIBLE);

					changeDeleteBtnState();
				}
			}
		}
	}

	@OnClick(R.id.group_stop_all)
	public void onClickStopAll()
	{
		if (isAllStoped)
		{
			startAll();
		} else
		{
			stopAll();
		}
	}

	/**
	 * Copies the entries in list order and hands them to the service in one call, then rescans the
	 * current item states and redraws every row.
	 */
	private void stopAll()
	{
		List<Download> downloadList = new ArrayList<>();
		for (int i=0; i<mCachingList.size(); i++)
		{
			downloadList.add(mCachingList.valueAt(i));
		}
		DownloadVideoService.stopAllTask(this, downloadList);

		checkIsAllStop();
		changeStopAllView();

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Applies the same network and Wi-Fi checks as starting a single item, but to every listed
	 * download in one startAllTask call.
	 */
	private void startAll()
	{
		if (!CheckNetState.isNetworkAvailable(CachingActivity.this))
		{
			showMsg("无网络链接");
		} else
		{
			if(!SettingActivity.isUnWIFICache()&&!CheckNetState.isWifi(CachingActivity.this))
			{
				TextDialog.Builder builder = new TextDialog.Builder(CachingActivity.this);
				builder.setTitle("提示");
				builder.setMessage("当前不再Wifi环境下，是否需要继续下载?");
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						TTKVodConfig.setBooleanByKey("wifiCache", true);
						List<Download> downloadList = new ArrayList<>();
						for (int i=0; i<mCachingList.size(); i++)
						{
							downloadList.add(mCachingList.valueAt(i));
						}
						DownloadVideoService.startAllTask(CachingActivity.this, downloadList);
						checkIsAllStop();
						changeStopAllView();
						mAdapter.notifyDataSetChanged();
					}
				});
				builder.create().show();
			}else {
				List<Download> downloadList = new ArrayList<>();
				for (int i=0; i<mCachingList.size(); i++)
				{
					downloadList.add(mCachingList.valueAt(i));
				}
				DownloadVideoService.startAllTask(CachingActivity.this, downloadList);
				checkIsAllStop();
				changeStopAllView();
				mAdapter.notifyDataSetChanged();
			}

		}
	}

	@OnClick(R.id.btn_select_all)
	public void onClickSelectAll()
	{
		if (mAdapter != null)
		{
			// Select-all has no effect unless edit mode is active.
			if (mAdapter.isSelectMode())
			{
				mAdapter.selectAll();
			}
		}
	}

	@OnClick(R.id.btn_delete)
	public void onClickDelete()
	{
		TextDialog.Builder builder = new TextDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确定删除所选剧集？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The result is set before deleting, so the caller sees RESULT_OK once this screen
				// closes.
				setResult(RESULT_OK);
				// The video ids are taken from the selection map's values, not its keys; e.g.
				// values 12 and 40 produce vids {12, 40}.
				SparseIntArray map = mAdapter.getSelectedItem();
				int[] vids = new int[map.size()];
				for (int i=0; i< map.size(); i++)
				{
					vids[i]=map.valueAt(i);
				}
				// An empty selection sends nothing to the service but still leaves select mode
				// below.
				if(vids.length>0){
					deleteVideos(vids);
				}

				// Clears the map returned by the adapter, then leaves select mode and redraws, so
				// the removed rows disappear.
				map.clear();
				mAdapter.openSelectMode(false);
				mEditBtn.setText("编辑");
				mCacheDeleteView.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();

				changeStartAllBtnState();
			}
		});
		builder.create().show();
	}

	/**
	 * 删除缓存视频
	 */
	private void deleteVideos(int... vids)
	{
		ArrayList<Download> dList = new ArrayList<>();
		Download download;
		for (int vid : vids)
		{
			download = mCachingList.get(vid);
			dList.add(download);
			mCachingList.remove(vid);
		}
		DownloadVideoService.cancleDownloadTasks(this, dList);
	}
}
