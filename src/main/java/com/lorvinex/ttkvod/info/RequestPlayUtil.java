/*
 * Resolves the playable video addresses for one episode of a movie and hands them back as a launch
 * intent for PlayVideoActivity. A call to requestPlaySource or retryPlaySource first checks a
 * share gate and may refetch the movie's details. requestSource then prefers a completed local
 * download; otherwise it asks ParseWebView, or the MovieManage API when ParseWebView reports a web
 * error. Replies reach SourceListener, which picks a quality list through checkModel and ends in
 * sendSource or in a retry listener. The baseActivity, the OnSendSource callback and the movieInfo
 * from the constructor are shared by every step, and a refetch can replace movieInfo.
 */
package com.lorvinex.ttkvod.info;

import android.content.Intent;
import android.text.TextUtils;

import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.download.m3u8;
import com.lorvinex.entity.Download;
import com.lorvinex.entity.History;
import com.lorvinex.entity.MovieData;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.entity.MovieItemSource;
import com.lorvinex.entity.MovieItemSource.PlaySourceInfo;
import com.lorvinex.entity.MovieItemSource.RealSourceInfo;
import com.lorvinex.entity.MoviePlayData.PlayData;
import com.lorvinex.entity.QueryModel;
import com.lorvinex.http.MovieManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.http.LorviNexUrl;
import com.lorvinex.sql.model.DownLoadModel;
import com.lorvinex.sql.model.HistoryModel;
import com.lorvinex.tools.ShareDialog;
import com.lorvinex.tools.WifiPlayDialog;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.download.VideoCacheUtil;
import com.lorvinex.ttkvod.play.MovieInfoBag;
import com.lorvinex.ttkvod.play.PlayVideoActivity;
import com.lorvinex.ttkvod.web.WebActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestPlayUtil {

    /**
     * Values for the type argument. Only TYPE_DLNA is ever compared: it skips the local-download
     * shortcut and passes "tv" to ParseWebView instead of an empty string.
     */
    public static final int TYPE_PLAYER = 1;
    public static final int TYPE_DLNA = 2;//DLNA

    /**
     * Receives the finished intent, failure notices and the cache flag; every use checks it for
     * null first.
     */
    OnSendSource mOnSendSource;
    BaseActivity baseActivity;
    /**
     * Replaced by the freshly fetched info when a play item asks for movie info, so later steps
     * such as sendSource work on that copy.
     */
    MovieInfo movieInfo;

    public RequestPlayUtil(BaseActivity baseActivity, MovieInfo movieInfo, OnSendSource onSendSource) {
        this.baseActivity = baseActivity;
        this.movieInfo = movieInfo;
        this.mOnSendSource = onSendSource;
    }

    /**
     * A non-zero isOpenWeb makes SourceListener open the source's web page instead of native
     * playback, and lets it show the server's error text.
     */
    public void requestPlaySource(PlayData playData, OnChangeSource changeSource, int isOpenWeb,int type) {
        requestPlaySource(playData, false, changeSource, null, isOpenWeb,type);
    }

    public void requestPlaySource(PlayData playData, OnChangeSource changeSource,int type) {
        requestPlaySource(playData, false, changeSource, null, 0,type);
    }

    /**
     * Flags the request as a retry and routes the result to the retry listener as an id plus path
     * array, instead of through sendSource.
     */
    public void retryPlaySource(PlayData playData, OnRetrySourceListener changeSource,int type) {
        requestPlaySource(playData, true, null, changeSource, 0,type);
    }

    /**
     * Entry point behind the overloads; a null playData is ignored with no callback.
     */
    public void requestPlaySource(final PlayData playData, final boolean isRetry, final OnChangeSource changeSource, final OnRetrySourceListener retrySource, final int isOpenWeb,final int type) {
        if (playData == null) {
            return;
        }
        // Share gate: if the per-movie "isShowShare" flag is false and the item requires sharing,
        // only the share dialog is shown and playback is not requested.
        if (!TTKVodConfig.getBooleanByKey("isShowShare" + movieInfo.getId()) && playData != null && playData.getIs_need_share() == 1) {
            ShareDialog shareDialog = new ShareDialog.Builder(baseActivity).setMovieInfo(movieInfo).create();
            shareDialog.show();
            return;
        }
        // When the item asks for it, the movie details are fetched again and the matching item is
        // taken from the fresh play list before sources are requested.
        if (playData.isRequestMovieInfo()) {
            MovieManage.getInstance().movieInfo(movieInfo.getId(), 0, new OnHttpResponseListener() {

                @Override
                public void onSucces(Object object, boolean isCache) {
                    // cached responses are only used while offline
                    if (baseActivity.checkNetState() && isCache) {
                        return;
                    }
                    MovieData movieData = (MovieData) object;
                    if (movieData.getS() != 1) {
                        baseActivity.showMsg(movieData.getErr_str());
                    } else {
                        // Both movieInfo and its play list are replaced, so sendSource later packs
                        // the refreshed list into the intent.
                        movieInfo = movieData.getD().getInfo();
                        List<PlayData> temps = movieData.getD().getPlay_data();
                        // findPlayData falls back to the first entry when nothing matches, so the
                        // not-found message only appears when the fresh list is null or empty.
                        PlayData pData = findPlayData(playData, temps);
                        movieInfo.setMoviePlayData(temps);
                        if (pData == null) {
                            baseActivity.showMsg("该资源不存在");
                        } else {
                            requestSource(pData, isRetry, changeSource, retrySource, isOpenWeb,type);
                        }
                    }
                }

                @Override
                public void onError(String str) {
                    // Only the send callback hears about a failed detail fetch; no message is
                    // shown and the change/retry listeners are not called.
                    if (mOnSendSource != null) {
                        mOnSendSource.onError();
                    }
                }

                @Override
                public void onNetDisconnect() {
                }
            });

        } else {
            requestSource(playData, isRetry, changeSource, retrySource, isOpenWeb,type);
        }

    }

    private void requestSource(final PlayData playData, boolean isRetry,
                               OnChangeSource changeSource, OnRetrySourceListener retrySource, int isOpenWeb,int type) {
        // A completed download for this episode number wins, except for DLNA. Without network and
        // without such a cache, nothing happens and no callback fires.
        PlaySourceInfo cacheSourceInfo = selectCache(playData.getNum());

        if (cacheSourceInfo != null && type != TYPE_DLNA) {
            loadCache(playData, cacheSourceInfo);

        } else if (baseActivity.checkNetState()) {

            if (mOnSendSource != null) {
                mOnSendSource.onCache(false);
            }
            // The progress dialog is dismissed later by SourceListener or by JsErrorListener.
            baseActivity.progressDialog.DialogCreate().show();
            OnHttpResponseListener listener = new SourceListener(playData, changeSource, retrySource, isOpenWeb);
            JsErrorListener jsErrorListener = new JsErrorListener(playData.getId(), listener);
            // If ParseWebView reports a web error, the API is called directly. Otherwise
            // ParseWebView handles the request, and JsErrorListener falls back to the API when a
            // script error occurs.
            if (ParseWebView.getInstance(baseActivity).isWebError()) {
                MovieManage.getInstance().getPlaySource(playData.getId(), isRetry, listener);
            } else {
                ParseWebView.getInstance(baseActivity).request(playData,isRetry, type == TYPE_DLNA ? "tv" : "", new ParseWebView.OnWebResponseListenerWrapper(listener, jsErrorListener));
            }
        }
    }
    /**
     * Matches by id when the requested num is 0 and by num otherwise. For example, num 3 finds the
     * entry with num 3, and with no match the first entry is returned. Returns null for a null or
     * empty list or a null playData.
     */
    private PlayData findPlayData(PlayData playData, List<PlayData> temps) {
        PlayData pData = null;
        if (temps != null && temps.size() != 0 && playData != null) {
            if (playData.getNum() == 0) {
                for (PlayData sData : temps) {
                    if (playData.getId() == sData.getId()) {
                        pData = sData;
                        break;
                    }
                }
            } else {
                for (PlayData sData : temps) {
                    if (playData.getNum() == sData.getNum()) {
                        pData = sData;
                        break;
                    }
                }
            }
            if (pData == null) {
                pData = temps.get(0);
            }
        }
        return pData;
    }

    /**
     * Handles a source reply from either the API or ParseWebView. It carries the caller's
     * listeners and web-open flag, and it decides between an error, a web page and native
     * playback.
     */
    class SourceListener implements OnHttpResponseListener {
        int isOpenWeb;
        PlayData playData;
        OnChangeSource changeSource;
        OnRetrySourceListener mOnRetrySourceListener;

        public SourceListener(PlayData playData, OnChangeSource changeSource, OnRetrySourceListener onRetrySourceListener, int isOpenWeb) {
            this.playData = playData;
            this.changeSource = changeSource;
            this.mOnRetrySourceListener = onRetrySourceListener;
            this.isOpenWeb = isOpenWeb;
        }

        @Override
        public void onSucces(Object object, boolean isCache) {
            baseActivity.progressDialog.dismiss();
            MovieItemSource itemsource = (MovieItemSource) object;
            // A status other than 1 is a failure. Messages and the web redirect (status -2 with a
            // URL) only happen for non-cached replies with isOpenWeb set, but all three listeners
            // are always notified.
            if (itemsource.getS() != 1) {
                if (!isCache) {
                    if (isOpenWeb != 0) {
                        baseActivity.showMsg(itemsource.getErr_str());
                    }
                    if (itemsource.getS() == -2 && isOpenWeb != 0 && itemsource.getD() != null && !TextUtils.isEmpty(itemsource.getD().getUrl())) {
                        Intent intent = new Intent(baseActivity, WebActivity.class);
                        intent.putExtra("url", itemsource.getD().getUrl());
                        baseActivity.startActivity(intent);
                    }
                }
                if (mOnRetrySourceListener != null) {
                    mOnRetrySourceListener.onError(itemsource.getErr_str());
                }
                if (mOnSendSource != null) {
                    mOnSendSource.onError();
                }
                if (changeSource != null) {
                    changeSource.onChange();
                }
                return;
            }
            // No play source counts as an error for the send callback; the web page is still
            // opened if allowed and a URL exists.
            if (itemsource.getD().getPlay_source() == null) {
                if (mOnSendSource != null) {
                    mOnSendSource.onError();
                }
                if (isOpenWeb != 0 && !TextUtils.isEmpty(itemsource.getD().getUrl())) {
                    Intent intent = new Intent(baseActivity, WebActivity.class);
                    intent.putExtra("url", itemsource.getD().getUrl());
                    baseActivity.startActivity(intent);
                }
                return;
            }
            // With isOpenWeb set, a valid source is not played natively: an http URL is opened in
            // WebActivity, otherwise a can't-play message is shown.
            if (isOpenWeb != 0) {
                if (mOnSendSource != null) {
                    mOnSendSource.onError();
                }
                if (LorviNexUrl.isHttp(itemsource.getD().getUrl())) {
                    TTKVodConfig.showMsg("正在为您跳转到第三方网站 "+movieInfo.getSource_name()+" 进行播放", 3 * 1000);
                    Intent intent = new Intent(baseActivity, WebActivity.class);
                    intent.putExtra("url", itemsource.getD().getUrl());
                    baseActivity.startActivity(intent);
                } else {
                    baseActivity.showMsg("该资源无法播放");
                }
                return;
            }
            PlaySourceInfo playSourceInfo = itemsource.getD().getPlay_source();
            // For reply types 2 and 3, the URL lists are rebuilt from the detailed *_t entries,
            // with their durations collected alongside. An m3u8 is then created from the first
            // non-empty list, checked in the order sd, high, normal.
            if (itemsource.getD().getType() == 2 || itemsource.getD().getType() == 3) {
                List<Integer> normaldurations = new ArrayList<Integer>();
                List<Integer> sddurations = new ArrayList<Integer>();
                List<Integer> hightdurations = new ArrayList<Integer>();
                playSourceInfo.setSd(initSource(playSourceInfo.getSd_t(),sddurations));
                playSourceInfo.setHigh(initSource(playSourceInfo.getHigh_t(),hightdurations));
                playSourceInfo.setNormal(initSource(playSourceInfo.getNormal_t(),normaldurations));
                playSourceInfo.setSddurations(sddurations);
                playSourceInfo.setNormaldurations(normaldurations);
                playSourceInfo.setHightdurations(hightdurations);

                if (playSourceInfo.getSd_t() != null && playSourceInfo.getSd_t().size() > 0) {
                    m3u8.createM3u8(playSourceInfo.getSd_t());
                } else if (playSourceInfo.getHigh_t() != null && playSourceInfo.getHigh_t().size() > 0) {
                    m3u8.createM3u8(playSourceInfo.getHigh_t());
                } else if (playSourceInfo.getNormal_t() != null && playSourceInfo.getNormal_t().size() > 0) {
                    m3u8.createM3u8(playSourceInfo.getNormal_t());
                }
            }

            String[] path = null;
            QueryModel queryModel;
            // The movie's history supplies the preferred quality; without history, 3 is used,
            // which checkModel tries as sd first.
            HistoryModel dbModel = new HistoryModel(baseActivity, TTKVodConfig.getUserId());
            History history = dbModel.select(movieInfo.getId());
            int typeModel = 3;
            if (history != null) {
                typeModel = history.getSource_model();
            }
            // Any completed download for the episode in MovieBaseActivity.num is attached as the
            // local list, and checkModel then ranks that list first.
            PlaySourceInfo cacheSourceInfo = selectCache(MovieBaseActivity.num);
            if (cacheSourceInfo != null) {
                playSourceInfo.setLocal(cacheSourceInfo.getLocal());
            }
            queryModel = checkModel(playSourceInfo, typeModel);
            // A null here means every quality list and the local list were empty.
            if (queryModel == null) {
                if (mOnSendSource != null) {
                    mOnSendSource.onError();
                }
                return;
            }
            try {
                // A failed conversion is printed and path stays null, yet the source is still sent
                // with that null path.
                path = PlaySourceInfo.ListToArray(queryModel.getList());
            } catch (Exception e) {
                e.printStackTrace();
            }
            itemsource.setModel(queryModel.getModel());
            // Without local files, playback waits for the WifiPlayDialog's positive button; its
            // isClickKeep choice is stored on the source and later becomes extra_play_on_gprs.
            if (playSourceInfo.getLocal() == null) {
                String[] tempArraySource = path;
                MovieItemSource tempMovieItemSource = itemsource;
                WifiPlayDialog wifiPlayDialog = new WifiPlayDialog(baseActivity);
                wifiPlayDialog.setOnPositiveListener(new WifiPlayDialog.OnPositiveListener() {

                    @Override
                    public void onPositive(boolean isClickKeep) {
                        tempMovieItemSource.setIsClickKeep(isClickKeep);
                        if (mOnRetrySourceListener != null) {
                            mOnRetrySourceListener.onNewSource(playData.getId(), tempArraySource);
                        } else {
                            sendSource(playData, tempArraySource, tempMovieItemSource);
                        }
                    }
                }).show();
            } else {
                // Local files skip the dialog and are sent straight away.
                if (mOnRetrySourceListener != null) {
                    mOnRetrySourceListener.onNewSource(playData.getId(), path);
                } else {
                    sendSource(playData, path, itemsource);
                }
            }
        }

        /**
         * A failed request notifies the send callback; the retry and change listeners are not
         * told.
         */
        @Override
        public void onError(String str) {
            if (mOnSendSource != null) {
                mOnSendSource.onError();
            }
            baseActivity.progressDialog.dismiss();
        }

        /**
         * Only the dialog is closed; no callback fires when the network drops.
         */
        @Override
        public void onNetDisconnect() {
            baseActivity.progressDialog.dismiss();
        }
    }

    /**
     * Returns the URLs in order, or null when the input is null or gives no entries. durations is
     * cleared only for non-null input and receives only positive values, so it can be shorter than
     * the URL list: inputs with durations 0 and 120 give two URLs but one duration.
     */
    private List<String> initSource(List<RealSourceInfo> str,List<Integer> durations)
    {
        List<RealSourceInfo> temps=str;
        List<String> lists=new ArrayList<String>();
        if(temps!=null)
        {
            durations.clear();
            for(RealSourceInfo sdinfo:temps)
            {
                lists.add(sdinfo.getUrl());
                if(sdinfo.getDuration()>0) {
                    durations.add(sdinfo.getDuration());
                }
            }
        }
        if(lists.size()==0)
        {
            lists=null;
        }
        return lists;
    }

    /**
     * Returns a PlaySourceInfo built from cached file paths only when the download record is
     * complete, otherwise null. As a side effect, an unwatched download is marked as watched.
     */
    private MovieItemSource.PlaySourceInfo selectCache(int num) {
        DownLoadModel downLoadModel = new DownLoadModel(baseActivity);
        Download download = downLoadModel.findByMovieAndNum(movieInfo.getId(), num);
        if (download != null && download.getState() == DownLoadModel.DOWNLOAD_STATE_COMPLETE) {
            MovieItemSource.PlaySourceInfo cache = new MovieItemSource.PlaySourceInfo();
            String[] localPaths = VideoCacheUtil.getCacheVideoPaths(movieInfo.getId(), num);
            if (download.isWatch() == 0) {
                downLoadModel.publishWatchState(download.getVideoId(), true);
            }
            cache.setLocal(MovieItemSource.PlaySourceInfo.ArrayToList(localPaths));
            // Download quality maps to a list: NORMAL to normal, HIGHT to high and SUPER to sd.
            // The local list is always filled as well.
            if (download.getQuality() == DownLoadModel.QUALITY_NORMAL) {
                cache.setNormal(MovieItemSource.PlaySourceInfo.ArrayToList(localPaths));
            } else if (download.getQuality() == DownLoadModel.QUALITY_HIGHT) {
                cache.setHigh(MovieItemSource.PlaySourceInfo.ArrayToList(localPaths));
            } else if (download.getQuality() == DownLoadModel.QUALITY_SUPER) {
                cache.setSd(MovieItemSource.PlaySourceInfo.ArrayToList(localPaths));
            }
            return cache;
        }
        return null;
    }

    /**
     * Builds a MovieItemSource from a local cache and sends it. It returns false if no cache
     * exists or checkModel finds nothing; the return value is not read by requestSource.
     */
    private boolean loadCache(PlayData pdata, PlaySourceInfo source) {
        if (source == null) {
            source = selectCache(pdata.getNum());
        }
        if (source == null) {
            return false;
        }
        QueryModel queryModel = checkModel(source, 3);
        if (queryModel == null) {
            return false;
        }
        MovieItemSource itemsource = new MovieItemSource();
        MovieItemSource.MovieItemSourceD sourceData = new MovieItemSource.MovieItemSourceD();
        itemsource.setD(sourceData);
        sourceData.setPlay_source(source);
        String localM3u = "";
        // If a file named after the play data id with an .m3u8 extension sits beside the first
        // cached file, that single playlist replaces the file list as the path.
        if (queryModel.getList() != null && queryModel.getList().size() > 0) {
            File file = new File(queryModel.getList().get(0));
            if (file.exists()) {
                String m3uPath = file.getParent() + "/" + pdata.getId() + ".m3u8";
                baseActivity.debugError("m3uFile m3uPath = " + m3uPath);
                File m3uFile = new File(m3uPath);
                if (m3uFile.exists()) {
                    baseActivity.debugError("m3uFile = " + m3uFile.getAbsolutePath());
                    localM3u = m3uFile.getAbsolutePath();
                }
            }
        }
        itemsource.setModel(queryModel.getModel());
        if (TextUtils.isEmpty(localM3u)) {
            source.setLocal(queryModel.getList());
            sendSource(pdata, PlaySourceInfo.ListToArray(queryModel.getList()), itemsource);
        } else {
            List<String> list = new ArrayList<String>();
            list.add(localM3u);
            source.setLocal(list);
            sendSource(pdata, new String[]{localM3u}, itemsource);
        }
        // Reports a non-blocking cache load after the intent has already been delivered through
        // onSend.
        if (mOnSendSource != null) {
            mOnSendSource.onCache(false);
        }

        return true;
    }

    /**
     * Orders the quality lists by preference and returns the first non-empty one, tagged with its
     * quality code (high 1, normal 2, sd 3); 0 is treated as 3. A non-empty local list always
     * comes first, tagged with the requested code. For example, code 1 with high null and normal
     * [a] returns normal with code 2. Any other code leaves only the local list as a candidate.
     */
    private static QueryModel checkModel(PlaySourceInfo playSourceInfo, int model) {
        List<QueryModel> models = new ArrayList<QueryModel>();
        if(model==0) {
            model = 3;
        }
        if(model==2) {
            models.add(new QueryModel(playSourceInfo.getNormal(), 2));
            models.add(new QueryModel(playSourceInfo.getHigh(), 1));
            models.add(new QueryModel(playSourceInfo.getSd(), 3));
        }else if(model==1) {
            models.add(new QueryModel(playSourceInfo.getHigh(), 1));
            models.add(new QueryModel(playSourceInfo.getNormal(), 2));
            models.add(new QueryModel(playSourceInfo.getSd(), 3));
        }else if(model==3) {
            models.add(new QueryModel(playSourceInfo.getSd(), 3));
            models.add(new QueryModel(playSourceInfo.getHigh(), 1));
            models.add(new QueryModel(playSourceInfo.getNormal(), 2));
        }
        if (playSourceInfo.getLocal() != null && playSourceInfo.getLocal().size() != 0) {
            models.add(0, new QueryModel(playSourceInfo.getLocal(), model));
        }

        for (QueryModel m : models) {
            if (m.getList() != null && m.getList().size() != 0) {
                return m;
            }
        }
        return null;
    }

    /**
     * Stamps the id and num onto the source, picks a resume position and packs everything the
     * player needs into an intent for the send callback. The intent has no target class, so the
     * receiver must set one.
     */
    private void sendSource(PlayData playData, String[] path, MovieItemSource itemsource) {
        itemsource.setSourceId(playData.getId());
        itemsource.setNum(playData.getNum());
        long position = 0;
        long duration = 0;
        HistoryModel dbModel = new HistoryModel(baseActivity, TTKVodConfig.getUserId());
        History history = dbModel.select(movieInfo.getId());
        if (history != null) {
            // A resume position is only taken when the history's extra1 equals this episode
            // number; otherwise playback starts at 0.
            if (history.getExtra1() == playData.getNum()) {
                position = history.getPosition();
                duration = history.getDuration();
            }
            history.getSource_model();
        }
        // Within 10 seconds of the end the position resets. For example, duration 600000 and
        // position 595000 leave 5000, which is at most 10000, so playback starts from 0.
        if (duration - position <= (10 * 1000) && position != 0) {
            position = 0;
        }
        MovieInfoBag movieInfoBag = new MovieInfoBag();
        movieInfoBag.setMovieInfo(movieInfo);
        movieInfoBag.setMoviePlayData(movieInfo.getMoviePlayData());
        Intent intent = new Intent();
        intent.putExtra(PlayVideoActivity.EXTRA_START_FROM, PlayVideoActivity.FROM_MI);
        intent.putExtra("extra_movie_info", movieInfoBag);
        intent.putExtra("extra_play_pos", position);
        intent.putExtra("extra_play_data", playData);
        // The next two opaque keys carry the source id and the chosen quality code.
        intent.putExtra("dgdf1hd1f3h1dfh", itemsource.getSourceId());
        intent.putExtra("ds1g32ads15f5", itemsource.getModel());
        intent.putExtra("extra_video_source_info", itemsource.getD().getPlay_source());
        intent.putExtra("extra_play_on_gprs", itemsource.isClickKeep());
        intent.putExtra("extra_video_paths", path);
        if (mOnSendSource != null) {
            mOnSendSource.onSend(intent);
        }
    }

    /**
     * Callback through which results leave this class. onCache is only ever called with false
     * here.
     */
    public static interface OnSendSource {

        public void onSend(Intent intent);

        public void onError();

        public void onCache(boolean isBlock);
    }

    /**
     * Told only when the source reply reports a failed status.
     */
    public static interface OnChangeSource {
        public void onChange();
    }

    /**
     * Used for retries instead of sendSource; it receives the play data id and the paths with no
     * intent built, plus the server error text.
     */
    public static interface OnRetrySourceListener {

        public void onNewSource(int pdid, String[] path);

        public void onError(String str);
    }

    /**
     * Bound to one play data id and the SourceListener of the same request, so a script error in
     * ParseWebView re-runs the request through the API as a retry.
     */
    class JsErrorListener implements ParseWebView.OnJsErrorListener {
        private OnHttpResponseListener mHttpResponseListener;
        private int mPdid = 0;

        public JsErrorListener(int pdid, OnHttpResponseListener httpResponseListener) {
            mPdid = pdid;
            mHttpResponseListener = httpResponseListener;
        }

        @Override
        public void onError() {
            baseActivity.progressDialog.dismiss();
            MovieManage.getInstance().getPlaySource(mPdid, true, mHttpResponseListener);
        }
    }
}
