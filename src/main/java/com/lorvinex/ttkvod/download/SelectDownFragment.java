/*
 * Shows the episodes of one movie as a selectable grid or list, marks those already recorded in
 * the download database, and tracks which ones the user has picked. initView either takes the play
 * data passed in its arguments or fetches it through MovieManage; matching the items against
 * DownLoadModel records runs on a private HandlerThread, and the views are built back on the UI
 * thread in initPlayDataView. onCreate must start that thread before onCreateView runs initView,
 * and onDestroy quits it. The selection lives both in each SelectDownInfo flag and in
 * mSelectedDatas keyed by episode number, and each change is reported through SelectVideoListener.
 */
package com.lorvinex.ttkvod.download;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.qpstv.app.R;
import com.lorvinex.basefragment.BaseFragment;
import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.Download;
import com.lorvinex.entity.MovieData;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.entity.MoviePlayData.PlayData;
import com.lorvinex.http.MovieManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.sql.model.DownLoadModel;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.download.interfaces.SelectVideoListener;
import com.lorvinex.ttkvod.info.IntentPlayData;
import com.lorvinex.ttkvod.play.OnPlayingSourceChangedListener;

import java.util.ArrayList;
import java.util.List;

public class SelectDownFragment extends BaseFragment implements AdapterView.OnItemClickListener, OnPlayingSourceChangedListener {

    /**
     * Values for setTheme; in initPlayDataView they pick the item style, the grid column count and
     * the root background.
     */
    public static final int THEME_LIGHT = 1;
    public static final int THEME_DARK = 2;
    public static final int THEME_TRANSPARENT = 3;

    private static final String TAG = "SelectDownFragment";
    /**
     * Argument keys; the play data and movie info keys match the literal keys SelectDownActivity
     * uses when it rebuilds this fragment.
     */
    public static final String EXTRA_PLAY_DATAS = "play_datas";
    public static final String EXTRA_MOVIE_INFO = "movie_info";
    public static final String EXTRA_PLAYING_NUM = "playing_NUM";
    public static final String EXTRA_PLAYING_ID = "playing_id";

    private BaseAdapter mAdapter;

    private DownLoadModel mModel;

    private ListView selectListView;
    private GridView selectGridView;

    private List<SelectDownInfo> mSelectInfos;
    /**
     * Selected play data keyed by episode number, so two items sharing a number take one slot; its
     * size is the count reported to the listener.
     */
    private SparseArray<PlayData> mSelectedDatas;
    /**
     * Read only when the views are built, so setTheme must be called before the load finishes to
     * take effect.
     */
    private int mTheme = THEME_LIGHT;
    /**
     * For both fields zero means unset; they pick the item preselected while packing.
     */
    private int mPlayingId;
    private int mPlayingNum;


    private MovieInfo movieInfo;

    private SelectVideoListener mSelectVideoListener;

    /**
     * Item to preselect, written on the handler thread while packing and applied at the end of
     * initPlayDataView.
     */
    private SelectDownInfo mSelected;
    private Handler mHandler;
    private HandlerThread mHandlerThread;

    /**
     * Builds the argument bundle that initView reads; pass 0 for the playing id or number to leave
     * it unused.
     */
    public static SelectDownFragment newIntences(MovieInfo movieInfo, int playingId, int playingNum, IntentPlayData playData) {

        SelectDownFragment selectDownFragment = new SelectDownFragment();
        Bundle bundle = new Bundle();

        bundle.putInt(EXTRA_PLAYING_ID, playingId);
        bundle.putInt(EXTRA_PLAYING_NUM, playingNum);
        bundle.putSerializable(EXTRA_MOVIE_INFO, movieInfo);
        bundle.putSerializable(EXTRA_PLAY_DATAS, playData);
        selectDownFragment.setArguments(bundle);
        return selectDownFragment;
    }

    public SelectDownFragment() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_select_movie_down;
    }

    @Override
    protected void initialize() {
        // Runs from onCreateView before initView, so mModel exists when the packing task queries
        // it.
        mModel = new DownLoadModel(baseActivity);
        mSelectedDatas = new SparseArray<>();
    }

    public void setTheme(int theme) {
        mTheme = theme;
    }

    @Override
    protected void initView() {

        // Arguments must be set, as newIntences does; without them the next line fails.
        Bundle datas = getArguments();

        movieInfo = (MovieInfo) datas.getSerializable(EXTRA_MOVIE_INFO);

        final IntentPlayData intentPlayData = (IntentPlayData) datas.getSerializable(EXTRA_PLAY_DATAS);
        mPlayingId = datas.getInt(EXTRA_PLAYING_ID, 0);

        mPlayingNum = datas.getInt(EXTRA_PLAYING_NUM, 0);

        // With no usable play data from the caller the full movie info is fetched; otherwise the
        // given list is packed directly.
        if (intentPlayData == null || intentPlayData.getPlayDatas() == null || intentPlayData.getPlayDatas().size() == 0) {
            MovieManage.getInstance().movieInfo(movieInfo.getId(), 0, new OnHttpResponseListener() {

                @Override
                public void onSucces(Object o, boolean isCache) {
                    // A cached response is ignored while checkNetState reports a connection.
                    if (isCache && baseActivity.checkNetState()) {
                        return;
                    }

                    MovieData movieData = (MovieData) o;

                    // Any status other than 1 shows the server's error text and builds nothing.
                    if (movieData.getS() != 1) {
                        TTKVodConfig.showMsg(movieData.getErr_str());
                        return;
                    }

                    // The server's copy replaces the argument's movieInfo before packing, since
                    // packing and the views both read it.
                    movieInfo = movieData.getD().getInfo();
                    // Exceptions while reading the response or posting are swallowed, which leaves
                    // the screen empty.
                    try {
                        final List<PlayData> datas = movieData.getD().getPlay_data();
                        // Packing queries the database, so it runs on the handler thread and only
                        // the view setup goes back to the UI thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mSelectInfos = packPlayDatasByNum(datas);
                                baseActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        initPlayDataView();
                                    }
                                });
                            }
                        });

                    } catch (Exception e) {

                    }
                }

                // Neither failure callback shows a message or builds views.
                @Override
                public void onNetDisconnect() {

                }

                @Override
                public void onError(String error) {

                }
            });
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSelectInfos = packPlayDatasByNum(intentPlayData.getPlayDatas());
                    baseActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initPlayDataView();
                        }
                    });
                }
            });
        }
    }

    private void initPlayDataView() {
        // A packing task that was already running when the fragment went away posts this too late.
        if (!isAdded()) return;
        // A null movieInfo or list shows the failure message; an empty list passes and yields an
        // empty adapter.
        if (movieInfo == null || mSelectInfos == null) {
            baseActivity.showMsg("资源获取失败");
            return;
        }

        // Stores the number of packed items under the movie id.
        TTKVodConfig.setVideoCount(movieInfo.getId(), mSelectInfos.size());

        selectListView = (ListView) findViewById(R.id.selectListView);
        selectGridView = (GridView) findViewById(R.id.selectGridView);
        View rootView = findViewById(R.id.root_view);
        // Types 2 and 3 use the grid and every other type uses the list; a theme outside the three
        // constants keeps the layout's default columns and background.
        if (movieInfo.getType() == 2 || movieInfo.getType() == 3) {
            mAdapter = new SelectDownGridAdapter(baseActivity, mSelectInfos);
            selectGridView.setVisibility(View.VISIBLE);
            selectGridView.setAdapter(mAdapter);
            selectGridView.setOnItemClickListener(this);
            ((SelectDownGridAdapter) mAdapter).setTheme(mTheme);
            if (mTheme == THEME_DARK) {
                selectGridView.setNumColumns(4);
                rootView.setBackgroundColor(getResources().getColor(R.color.video_drama_fragment_bg));
            } else if (mTheme == THEME_LIGHT) {
                selectGridView.setNumColumns(5);
                rootView.setBackgroundColor(getResources().getColor(R.color.white));
            } else if (mTheme == THEME_TRANSPARENT) {
                selectGridView.setNumColumns(4);
                rootView.setBackgroundColor(getResources().getColor(R.color.transparen));
            }

        } else {
            mAdapter = new SelectDownListAdapter(baseActivity, mSelectInfos);
            selectListView.setVisibility(View.VISIBLE);
            selectListView.setAdapter(mAdapter);
            selectListView.setOnItemClickListener(this);
            ((SelectDownListAdapter) mAdapter).setTheme(mTheme);
            if (mTheme == THEME_DARK) {
                rootView.setBackgroundColor(getResources().getColor(R.color.video_drama_fragment_bg));
            } else if (mTheme == THEME_LIGHT) {
                rootView.setBackgroundColor(getResources().getColor(R.color.white));
            } else if (mTheme == THEME_TRANSPARENT) {
                rootView.setBackgroundColor(getResources().getColor(R.color.transparen));
            }
        }
        // Applies the preselected item if there is one; selectItem ignores null and items already
        // in a download state.
        this.selectItem(mSelected);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started here, before onCreateView, because initView posts to mHandler.
        mHandlerThread = new HandlerThread("SelectDownFragmentThread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    @Override
    public void onDestroy() {
        // Quitting drops any packing task still queued, and initPlayDataView skips the result of
        // one already running, so a fragment destroyed mid-load never builds its views.
        mHandlerThread.quit();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views and data are built only on the first call; a recreated view reuses fragmentView,
        // so initialize and initView do not run again.
        if (fragmentView == null) {

            if (getLayoutId() != 0) {
                fragmentView = inflater.inflate(getLayoutId(), container, false);
            }

            baseActivity = (BaseActivity) getActivity();
            application = baseActivity.application;
            initialize();
            initView();
        }

        return fragmentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that implements SelectVideoListener is wired up automatically, and
        // setSelectedVideoListener can replace it afterwards.
        if (activity instanceof SelectVideoListener) {
            mSelectVideoListener = (SelectVideoListener) activity;
        }
    }

    public void setSelectedVideoListener(SelectVideoListener listener) {
        mSelectVideoListener = listener;
    }

    /**
     * Needs mSelectInfos loaded. Clears everything, then toggles on the first item with that
     * episode number; if that item is in a download state nothing ends up selected.
     */
    public void setCurrentSelectedData(int num) {
        clearAllSelect();
        for (SelectDownInfo info : mSelectInfos) {
            if (info.mPlayData.getNum() == num) {
                selectItem(info);
                break;
            }
        }
    }

    /**
     * Matches stored downloads by video id, whereas packPlayDatasByNum matches by episode number;
     * when several records share a key the last one in videoList wins.
     */
    private List<SelectDownInfo> packPlayDatas(List<PlayData> playDatas) {
        List<SelectDownInfo> resutlList = new ArrayList<SelectDownInfo>();
        List<Download> videoList = mModel.findAllByMovieId(movieInfo.getId());

        SparseArray<Download> videoMap = new SparseArray<Download>();

        if (videoList != null) {
            for (Download download : videoList) {
                videoMap.put(download.getVideoId(), download);
            }
        }

        SelectDownInfo info;
        int downloadState;
        Download download;
        for (PlayData data : playDatas) {
            downloadState = 0;
            download = videoMap.get(data.getId());
            if (download == null) {
                downloadState = 0;
            } else {
                downloadState = download.getState();
            }
            info = new SelectDownInfo(data, downloadState);
            if (mPlayingNum != 0 && info.mPlayData.getNum() == mPlayingNum) {
                mSelected = info;
            } else if (mPlayingId != 0 && info.mPlayData.getId() == mPlayingId) {
                mSelected = info;
            }

            resutlList.add(info);
        }

        return resutlList;
    }

    /**
     * A null list yields an empty result rather than null, so initPlayDataView still builds an
     * empty view.
     */
    private List<SelectDownInfo> packPlayDatasByNum(List<PlayData> playDatas) {
        List<SelectDownInfo> resutlList = new ArrayList<SelectDownInfo>();
        if (playDatas != null) {
            List<Download> videoList = mModel.findAllByMovieId(movieInfo.getId());

            SparseArray<Download> videoMap = new SparseArray<Download>();

            if (videoList != null) {
                for (Download download : videoList) {
                    videoMap.put(download.getNum(), download);
                }
            }

            SelectDownInfo info;
            int downloadState;
            Download download;
            for (PlayData data : playDatas) {
                downloadState = 0;
                // Items with no matching record get state 0, which isDownloadState treats as
                // selectable.
                download = videoMap.get(data.getNum());
                if (download == null) {
                    downloadState = 0;
                } else {
                    downloadState = download.getState();
                }
                info = new SelectDownInfo(data, downloadState);
                // For each item a number match is checked before an id match, but each match
                // overwrites mSelected, so the last matching item wins. E.g. with mPlayingNum 0
                // and mPlayingId 42, the item whose id is 42 is preselected.
                if (mPlayingNum != 0 && info.mPlayData.getNum() == mPlayingNum) {
                    mSelected = info;
                } else if (mPlayingId != 0 && info.mPlayData.getId() == mPlayingId) {
                    mSelected = info;
                }

                resutlList.add(info);
            }
        }

        return resutlList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions index the same mSelectInfos list the adapter was built from.
        SelectDownInfo info = (SelectDownInfo) mAdapter.getItem(position);
        selectItem(info);
    }

    /**
     * Toggles one item; items in any download state are left alone and nothing is reported for
     * them.
     */
    private void selectItem(SelectDownInfo info) {
        if (info == null) {
            return;
        }

        if (isDownloadState(info.mDownloadState)) {
            return;
        }

        boolean isSelectAll = false;

        // Deselecting reports isSelectAll as false without rescanning.
        if (info.isSelected) {
            info.isSelected = false;
            mSelectedDatas.remove(info.mPlayData.getNum());
        } else {
            // Caps the selection at 50: with 50 held, the 51st tap shows a message and leaves the
            // item unselected, though the listener is still notified.
            if (mSelectedDatas.size() < 50) {
                info.isSelected = true;
                mSelectedDatas.put(info.mPlayData.getNum(), info.mPlayData);
            } else {
                baseActivity.showMsg("最多选择50个视频同时下载");
            }
            isSelectAll = isSelectedAll();
        }
        if (mSelectVideoListener != null) {
            mSelectVideoListener.onSelect(mSelectedDatas.size(), isSelectAll);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * True when each item is either selected or in a download state, so an empty list, or one made
     * only of recorded items, counts as all selected.
     */
    private boolean isSelectedAll() {
        boolean result = true;
        for (SelectDownInfo info : mSelectInfos) {
            if (!info.isSelected && !isDownloadState(info.mDownloadState)) {
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * Adds every selectable item regardless of count, then reports the new total.
     */
    public void selectAll() {
        for (SelectDownInfo info : mSelectInfos) {
            if (!info.isSelected && !isDownloadState(info.mDownloadState)) {
                info.isSelected = true;
                mSelectedDatas.put(info.mPlayData.getNum(), info.mPlayData);
            }
        }
        if (mSelectVideoListener != null) {
            mSelectVideoListener.onSelect(mSelectedDatas.size(), isSelectedAll());
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Any of these six DownLoadModel states makes an item unselectable; any other value, such as
     * the 0 given to items without a record, leaves it selectable.
     */
    private boolean isDownloadState(int statte) {
        return statte == DownLoadModel.DOWNLOAD_STATE_COMPLETE
                || statte == DownLoadModel.DOWNLOAD_STATE_DOWNLOADING
                || statte == DownLoadModel.DOWNLOAD_STATE_ERROR
                || statte == DownLoadModel.DOWNLOAD_STATE_PREPARE
                || statte == DownLoadModel.DOWNLOAD_STATE_STOP
                || statte == DownLoadModel.DOWNLOAD_STATE_WAITING;
    }

    /**
     * Needs mSelectInfos and mAdapter set, that is, the load has finished; clears both the flags
     * and the map, then reports zero.
     */
    public void clearAllSelect() {
        for (SelectDownInfo info : mSelectInfos) {
            info.isSelected = false;
        }
        mSelectedDatas.clear();
        if (mSelectVideoListener != null) {
            mSelectVideoListener.onSelect(mSelectedDatas.size(), false);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns a new list, so callers cannot change the selection through it; SparseArray keeps its
     * keys sorted, so items come out in ascending episode-number order.
     */
    public List<PlayData> getSelectedData() {
        List<PlayData> selectList = new ArrayList<PlayData>();

        for (int i = 0; i < mSelectedDatas.size(); i++) {
            selectList.add(mSelectedDatas.valueAt(i));
        }

        return selectList;
    }

    /**
     * One adapter row: the play data, its recorded download state and whether the user picked it.
     */
    public static class SelectDownInfo {
        public PlayData mPlayData;
        public int mDownloadState;
        public boolean isSelected;

        public SelectDownInfo(PlayData data, int state) {
            mPlayData = data;
            mDownloadState = state;
        }
    }


    @Override
    public void onPlayingSourceChanged(int sourceId) {

    }
}
