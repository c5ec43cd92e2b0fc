/*
 * Shows the current user's watch history from the local HistoryModel store, grouped under title
 * rows by tag_time with the newest group first, and lets the user replay, delete or clear entries.
 * initList turns a flat list into that grouped form. A HIS_ACTION broadcast or a single delete
 * strips the title rows from lists, edits it and rebuilds it through initList before notifying the
 * adapter. Deletes go to the server through MovieManage and change the local table only when the
 * response status is 1. Tapping a LIVE_TYPE row requests its stream address and opens
 * VideoActivity; tapping another non-title row opens PlayVideoActivity.
 */
package com.lorvinex.ttkvod.his;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qpstv.app.R;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.BaseEntity;
import com.lorvinex.entity.History;
import com.lorvinex.entity.LiveItem;
import com.lorvinex.entity.LiveList;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.entity.MoviePlayData;
import com.lorvinex.http.MovieManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.sql.model.HistoryModel;
import com.lorvinex.tools.ComputingTime;
import com.lorvinex.tools.UserHelper;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.play.PlayHelp;
import com.lorvinex.ttkvod.play.PlayVideoActivity;
import com.lorvinex.ttkvod.play.VideoActivity;
import com.lorvinex.view.SlideView;
import com.lorvinex.view.TextDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class HistoryActivity extends BaseActivity {
	/**
	 * Action registered in initialize and sent by requestItemUrl; its "history" extra is what
	 * onTTKReceive reads.
	 */
	public static final String HIS_ACTION = "com.lorvinex.ttk.his";

	/**
	 * The list given to the adapter in initView, mixing title rows and entries; every change edits
	 * it in place and then calls notifyDataSetChanged.
	 */
	List<History> lists;
	HistorySlideAdapter adapter;
	public static final long MIN_POSITION = 10000;
	private PlayHelp cPlayHelp;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_history;
	}

	@Override
	protected void initialize() {
		lists = new ArrayList<History>();
		// Local history store scoped to the current user id.
		historyModel = new HistoryModel(this, TTKVodConfig.getUserId());
		// 注册广播
		registerTTKBroadcast(HIS_ACTION);
		LinearLayout layout = (LinearLayout) findViewById(R.id.adParentLayout);
		// Starts both players and is released in onDestroy.
		cPlayHelp = new PlayHelp(that);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
        cPlayHelp.onDestroy();
	}

	History selectHistory;
	View emptyView;
	TextView clearFavBtn;
	ListView hisListView;
	HistoryModel historyModel;
	View loginLayout;

	@Override
	protected void onResume() {
		// The login prompt is shown or hidden before super.onResume runs.
		if (!UserHelper.isLogin(null, false)) {
			loginLayout.setVisibility(View.VISIBLE);
		} else {
			loginLayout.setVisibility(View.GONE);
		}
		super.onResume();

	}

	@Override
	protected void onTTKReceive(Context context, Intent intent) {
		super.onTTKReceive(context, intent);
		History selectHis = (History) intent.getSerializableExtra("history");
		if (selectHis != null) {
			boolean isCurrent = false;
			for (int i = 0; i < lists.size(); i++) {
				// Matches on id and his_type together, since the same id can exist under different
				// types.
				if (selectHis.getId() == lists.get(i).getId() && selectHis.getHis_type() == lists.get(i).getHis_type()) {
					lists.remove(i);
					isCurrent = true;
					break;
				}
			}
			// Only entries already in the list are moved; an unknown history is ignored.
			if (!isCurrent)
				return;
			int len = lists.size();
			// len and i are decremented after each removal so the row shifted into slot i is
			// checked too.
			for (int i = 0; i < len; i++) {
				if (lists.get(i).isTitle() == true) {
					lists.remove(i);
					len--;
					i--;
				}
			}
			// initList keeps encounter order within a group, so the received entry comes first
			// within its own tag_time group.
			lists.add(0, selectHis);
			List<History> dataLists = initList(lists);
			lists.clear();
			lists.addAll(dataLists);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Groups by tag_time with a descending TreeMap and emits a title row before each group:
	 * tag_times 3, 5, 3 for a, b, c give [title 5, b, title 3, a, c]. A null input yields an empty
	 * list.
	 */
	public List<History> initList(List<History> dataList) {

		List<History> lists = new ArrayList<>();
		if (dataList != null) {
			Map<Integer, List<History>> map = new TreeMap<>(new Comparator<Integer>() {
				@Override
				public int compare(Integer o1, Integer o2) {
					// 降序排列
					return o2.intValue() - o1.intValue();
				}
			});
			History history;
			for (int i = 0, len = dataList.size(); i < len; i++) {
				history = dataList.get(i);
				// Creates the bucket on the first sight of each tag_time.
				if (map.get(history.getTag_time()) == null) {
					map.put(history.getTag_time(), new ArrayList<History>());
				}
				map.get(history.getTag_time()).add(history);
			}
			Set<Integer> keySet = map.keySet();
			for (int key : keySet) {
				history = new History();
				// Title rows carry the group key in both tag_time and time.
				history.setIsTitle(true);
				history.setTag_time(key);
				history.setTime(key);
				lists.add(history);
				lists.addAll(map.get(key));
			}
		}
		return lists;
	}

	@Override
	protected void initView() {

		emptyView = findViewById(R.id.emptyView);
		clearFavBtn = (TextView) findViewById(R.id.clearFavBtn);
		hisListView = (ListView) findViewById(R.id.hisListView);
		loginLayout = findViewById(R.id.loginLayout);
		loginLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!UserHelper.isLogin(HistoryActivity.this, true)) {
				}

			}
		});
		adapter = new HistorySlideAdapter(this, lists);
		hisListView.setAdapter(adapter);
		// Sorted by time descending, so entries stay newest first inside each group.
		List<History> dataList = historyModel.find(null, null, null, null, null, "time desc", null);
		if (dataList != null) {
			lists.clear();
			lists.addAll(initList(dataList));
			adapter.notifyDataSetChanged();
		}

		// The empty view and the clear button follow whether anything loaded.
		if (lists.size() > 0) {
			emptyView.setVisibility(View.GONE);
			clearFavBtn.setEnabled(true);
		} else {
			emptyView.setVisibility(View.VISIBLE);
			clearFavBtn.setEnabled(false);
		}

		hisListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (lists.get(position).getHis_type() == HistoryModel.LIVE_TYPE) {
					LiveList.LiveListData liveListData = new LiveList.LiveListData();
					liveListData.setId(lists.get(position).getId());
					liveListData.setName(lists.get(position).getMovie_name());
					requestItemUrl(liveListData);
				} else {
					// Title rows are skipped here, so tapping a group header opens nothing.
					if (!lists.get(position).isTitle()) {
						MovieInfo movieInfo = new MovieInfo();
						movieInfo.setId(lists.get(position).getId());
						movieInfo.setSource_name("网络");
						movieInfo.setName(lists.get(position).getMovie_name());
						MoviePlayData.PlayData playData = new MoviePlayData.PlayData();
						playData.setId(lists.get(position).getSource_id());
						// extra1 is passed as the episode number, and setIsRequestMovieInfo(true)
						// is set on the play data before it is passed on.
						playData.setNum(lists.get(position).getExtra1());
						playData.setIsRequestMovieInfo(true);
						Intent intent = new Intent(that, PlayVideoActivity.class);
						intent.putExtra("movieInfo", movieInfo);
						intent.putExtra("playData", playData);
						intent.putExtra(PlayVideoActivity.EXTRA_START_FROM, PlayVideoActivity.FROM_MI);
						cPlayHelp.startActivity(intent);
					}
				}
			}
		});
		adapter.setOnDeleteClickListener(new HistorySlideAdapter.OnDeleteClickListener() {
			@Override
			public void onDelete(final int position, final History history, final SlideView slideView) {
				// Every callback below dismisses this dialog, including error and disconnect.
				progressDialog.DialogCreate().show();
				// The server call uses his_id, while the local delete and list search use id plus
				// his_type.
				MovieManage.getInstance().clearHistory("" + history.getHis_id(), history.getHis_type(), new OnHttpResponseListener() {
					@Override
					public void onSucces(Object obj, boolean isCache) {
						progressDialog.dismiss();
						BaseEntity uploadHistoryResponse = (BaseEntity) obj;
						// A status other than 1 shows err_str and leaves both the local table and
						// the list unchanged.
						if (uploadHistoryResponse.getS() != 1) {
							showMsg(uploadHistoryResponse.getErr_str());
							return;
						}
						slideView.setClose();
						historyModel.delete(history.getId(), history.getHis_type());
						for (int i = 0; i < lists.size(); i++) {
							History item = lists.get(i);
							// Title rows are skipped, and only the first matching entry is
							// removed.
							if (!item.isTitle() && item.getId() == history.getId() && item.getHis_type() == history.getHis_type()) {
								lists.remove(i);
								break;
							}
						}
						// Titles are stripped and rebuilt so a group left empty loses its header.
						int len = lists.size();
						for (int i = 0; i < len; i++) {
							if (lists.get(i).isTitle() == true) {
								lists.remove(i);
								len--;
								i--;
							}
						}
						List<History> dataList = initList(lists);
						lists.clear();
						lists.addAll(dataList);
						adapter.notifyDataSetChanged();

						clearFavBtn.setEnabled((lists.size() > 0));
						emptyView.setVisibility((lists.size() > 0 ? View.GONE : View.VISIBLE));

					}

					@Override
					public void onError(String error) {
						progressDialog.dismiss();
					}

					@Override
					public void onNetDisconnect() {
						progressDialog.dismiss();
					}
				});
			}
		});

		clearFavBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final TextDialog dialog = new TextDialog.Builder(HistoryActivity.this).setTitle("提示").setMessage("确定要清空历史记录吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Passes "0" and type 0 to the server; on success the whole local table is
						// wiped.
						deleteHistory("0", 0);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
				dialog.show();
			}
		});
	}

	public void deleteHistory(String ids, final int histype) {
		MovieManage.getInstance().clearHistory(ids, histype, new OnHttpResponseListener() {
			@Override
			public void onSucces(Object obj, boolean isCache) {
				BaseEntity uploadHistoryResponse = (BaseEntity) obj;
				if (uploadHistoryResponse.getS() != 1) {
					showMsg(uploadHistoryResponse.getErr_str());
					return;
				}
				// Local data and the list are cleared only after the server reports status 1.
				historyModel.clearTable();
				lists.clear();
				adapter.notifyDataSetChanged();
				clearFavBtn.setEnabled(false);
				emptyView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onError(String error) {

			}

			@Override
			public void onNetDisconnect() {

			}
		});
	}

	public void requestItemUrl(final LiveList.LiveListData liveListData) {
		MovieManage.getInstance().liveItem(liveListData.getId(), new OnHttpResponseListener() {
			@Override
			public void onSucces(Object obj, boolean isCache) {
				LiveItem getM3u8AddressInfoV2 = (LiveItem) obj;
				// On failure only err_str is shown, and no history is recorded.
				if (getM3u8AddressInfoV2.getS() != 1) {
					showMsg(getM3u8AddressInfoV2.getErr_str());
				} else {

					Intent intent = new Intent(HistoryActivity.this, VideoActivity.class);
					intent.putExtra("extra_video_path", getM3u8AddressInfoV2.getD().getUrl());
					intent.putExtra("extra_video_name", liveListData.getName());
					intent.putExtra("LiveListData", liveListData);
					intent.putExtra(VideoActivity.EXTRA_START_FROM, VideoActivity.FROM_LIVE);
					cPlayHelp.startActivity(intent);

					// 添加到历史记录
					History history = new History();
					history.setId(liveListData.getId());
					history.setMovie_name(liveListData.getName());
					history.setHis_type(HistoryModel.LIVE_TYPE);
					// tag_time comes from ComputingTime's current date-time and sets the group;
					// time is Unix seconds.
					history.setTag_time(ComputingTime.getCurDateTime());
					history.setTime((int) (System.currentTimeMillis() / 1000));
					// The local row is written separately from the History object built above.
					historyModel.insertLiveHistory(liveListData.getId(), liveListData.getName(), 0);
					// 发广播记录
					Intent hisIntent = new Intent(HistoryActivity.HIS_ACTION);
					hisIntent.putExtra("history", history);
					sendTTKBroadcast(hisIntent);
				}
			}

			@Override
			public void onError(String error) {

			}

			@Override
			public void onNetDisconnect() {

			}
		});
	}
}
