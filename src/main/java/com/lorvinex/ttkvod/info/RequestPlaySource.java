/*
 * Resolves the playable addresses for one episode of a movie and hands them to the player by
 * broadcast. A request can first refresh the movie info and play list over HTTP. It then asks
 * ParseWebView to parse the source, or asks MovieManage directly when the web view reports an
 * error, and SourceListener handles the result on either route. SourceListener picks a quality
 * list through checkModel, preferring a completed local download, and restores the saved position
 * from history. It can show WifiPlayDialog first, then calls sendInfo or a retry listener. The
 * isReturn flag, shared with the listeners, blocks a second request while one is pending.
 */
package com.lorvinex.ttkvod.info;

import android.content.Intent;
import android.text.TextUtils;

import com.lorvinex.comfig.TTKVodConfig;
import com.lorvinex.entity.Download;
import com.lorvinex.entity.History;
import com.lorvinex.entity.MovieData;
import com.lorvinex.entity.MovieInfo;
import com.lorvinex.entity.MovieItemSource;
import com.lorvinex.entity.MovieItemSource.MovieItemSourceD;
import com.lorvinex.entity.MovieItemSource.PlaySourceInfo;
import com.lorvinex.entity.MovieItemSource.RealSourceInfo;
import com.lorvinex.entity.MoviePlayData.PlayData;
import com.lorvinex.entity.QueryModel;
import com.lorvinex.http.MovieManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.http.LorviNexUrl;
import com.lorvinex.sql.model.DownLoadModel;
import com.lorvinex.sql.model.HistoryModel;
import com.lorvinex.tools.WifiPlayDialog;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.download.VideoCacheUtil;
import com.lorvinex.ttkvod.web.WebActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activitiy 播放相关的处理类
 *
 */
public class RequestPlaySource {
    BaseActivity baseActivity;
    /**
     * Chooses the broadcast action in sendInfo: 0 gives the movie-info play action, 1 gives the
     * selected-movie action, and any other value gives "NO_ACTION_TYPE".
     */
    int type;
    MovieInfo movieInfo;
    /**
     * Filled only after a movie-info refresh in requestPlaySource, so findPlayData returns null
     * until that has happened.
     */
    List<PlayData> playDatas;
    /**
     * Set by the setters or restored from history in SourceListener, and checked in sendInfo
     * against a 10 * 1000 threshold before being broadcast.
     */
    long position, duration;
    /**
     * Set at the start of a request and cleared by whichever callback ends it, so overlapping
     * requests are rejected rather than queued.
     */
    boolean isReturn = false;

    public RequestPlaySource(BaseActivity baseActivity, int type, MovieInfo movieInfo) {
        this.baseActivity = baseActivity;
        this.type = type;
        this.movieInfo = movieInfo;
    }

    /**
     * Receives the same Intent that sendInfo broadcasts, after the broadcast is sent.
     */
    OnSendSource mOnSendSource;

    public void setSendSourseListener(OnSendSource onSendSourse) {
        this.mOnSendSource = onSendSourse;
    }


    /**
     * Called when a source request fails and no cached download could be played, so the caller can
     * switch to another source.
     */
    public interface OnChangeSource {
        void onChange();
    }

    public void setPlayPos(long position) {
        this.position = position;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * A nonzero isClickGoWeb makes SourceListener show server messages and send playable results
     * to WebActivity instead of the player; 0 keeps it silent and plays in the app.
     */
    public void requestPlaySource(PlayData playData, OnChangeSource listener, int isClickGoWeb) {
        requestPlaySource(playData, false, listener, null, isClickGoWeb);
    }

    public void requestPlaySource(PlayData playData, OnChangeSource listener) {
        // Defaults isClickGoWeb to 1, so results from this overload open in WebActivity rather
        // than being broadcast.
        requestPlaySource(playData, false, listener, null, 1);
    }

    /**
     * Used by the retry variants: the resolved address array arrives through onNewSource instead
     * of going out through sendInfo.
     */
    public interface OnRetrySourceListener {
        void onNewSource(int id, String[] sources);

        void onError(String msg);
    }

    /**
     * Passes retry as true to the lookup and routes results to the retry listener, with no
     * OnChangeSource.
     */
    public void retryPlaySource(PlayData playData, OnRetrySourceListener listener, int isClickGoWeb) {
        requestPlaySource(playData, true, null, listener, isClickGoWeb);
    }

    public void retryPlaySource(PlayData playData, OnRetrySourceListener listener) {
        requestPlaySource(playData, true, null, listener, 1);
    }

    /**
     * 获取源
     *
     * @param playData
     * @param retry
     * @param listener
     */
    private void requestPlaySource(PlayData playData, boolean retry, OnChangeSource listener, OnRetrySourceListener retrySourceListener, int isClickGoWeb) {

        // The guard stays set until a callback clears it, so a call made while one is in flight
        // only logs a debug message.
        if (isReturn) {
            baseActivity.debugError("数据正在请求");
            return;
        }
        isReturn = true;
        // Every route below dismisses this dialog in its callbacks; the web-parse fallback
        // dismisses it early in JsErrorListener.
        baseActivity.progressDialog.DialogCreate().show();
        // When the play data asks for fresh movie info, the play list is reloaded before the
        // source lookup, and the lookup uses the matching entry from the new list.
        if (playData.isRequestMovieInfo()) {
            MovieManage.getInstance().movieInfo(movieInfo.getId(), 0, new OnHttpResponseListener() {

                @Override
                public void onSucces(Object response, boolean isCache) {
                    // Cached responses are ignored, so the dialog and the isReturn flag stay set
                    // until the network answer arrives.
                    if (isCache) {
                        return;
                    }
                    MovieData result = (MovieData) response;
                    if (result.getS() != 1) {
                        baseActivity.progressDialog.dismiss();
                        isReturn = false;
                        baseActivity.showMsg(result.getErr_str());
                    } else {
                        // Replaces the shared movieInfo, so the later history, download and
                        // broadcast steps use the refreshed movie id.
                        movieInfo = result.getD().getInfo();
                        playDatas = result.getD().getPlay_data();
                        baseActivity.debugError("playData = " + playData.toString());
                        // May be a different entry than the one passed in, because findPlayData
                        // falls back to the first item in the list.
                        final PlayData newPlayData = findPlayData(playData);
                        if (newPlayData == null) {
                            baseActivity.progressDialog.dismiss();
                            isReturn = false;
                            baseActivity.showMsg("该资源不存在");
                            return;
                        }
                        SourceListener mSourceListener = new SourceListener(newPlayData.getId(), newPlayData.getNum(), listener, retrySourceListener, isClickGoWeb);
                        JsErrorListener mJsErrorListener = new JsErrorListener(newPlayData.getId(), mSourceListener);
                        // When the web parser is flagged as failing, the source is fetched
                        // straight from MovieManage; otherwise the web view parses it and
                        // JsErrorListener falls back to MovieManage on a script error.
                        if (ParseWebView.getInstance(baseActivity).isWebError()) {
                            MovieManage.getInstance().getPlaySource(newPlayData.getId(), retry, mSourceListener);
                        } else {
                            ParseWebView.getInstance(baseActivity).request(newPlayData, retry, "", new ParseWebView.OnWebResponseListenerWrapper(mSourceListener, mJsErrorListener));
                        }
                    }
                }

                @Override
                public void onNetDisconnect() {
                    // A failed info request only clears the dialog and the flag; neither the
                    // change listener nor the retry listener is told.
                    baseActivity.progressDialog.dismiss();
                    isReturn = false;
                }

                @Override
                public void onError(String msg) {
                    baseActivity.progressDialog.dismiss();
                    isReturn = false;
                }
            });
        } else {
            // Without a refresh, the given play data's id and num are used as they are.
            SourceListener mSourceListener = new SourceListener(playData.getId(), playData.getNum(), listener, retrySourceListener, isClickGoWeb);
            JsErrorListener mJsErrorListener = new JsErrorListener(playData.getId(), mSourceListener);
            if (ParseWebView.getInstance(baseActivity).isWebError()) {
                MovieManage.getInstance().getPlaySource(playData.getId(), retry, mSourceListener);
            } else {
                ParseWebView.getInstance(baseActivity).request(playData, retry, "", new ParseWebView.OnWebResponseListenerWrapper(mSourceListener, mJsErrorListener));
            }
        }
    }

    /**
     * 网页解析出错时改用接口获取源
     */
    class JsErrorListener implements ParseWebView.OnJsErrorListener {
        /**
         * Play data id used for the fallback fetch through MovieManage.
         */
        private int mPdid;
        private OnHttpResponseListener mHttpResponseListener;

        public JsErrorListener(int id, OnHttpResponseListener onHttpResponseListener) {
            this.mPdid = id;
            this.mHttpResponseListener = onHttpResponseListener;
        }

        @Override
        public void onError() {
            // The fallback is always fetched with retry true. isReturn stays set until
            // SourceListener receives the answer.
            baseActivity.progressDialog.dismiss();
            MovieManage.getInstance().getPlaySource(mPdid, true, mHttpResponseListener);
        }
    }

    /**
     * Shared result handler for both the HTTP route and the web-parse route; id and num identify
     * the episode, and they are passed on to history, download lookups and sendInfo.
     */
    class SourceListener implements OnHttpResponseListener {
        int id, num;
        OnChangeSource listener;
        int isGoWeb;
        private OnRetrySourceListener mOnRetrySourceListener;

        public SourceListener(int id, int num, OnChangeSource listener, OnRetrySourceListener retrySourceListener, int isGoWeb) {
            this.id = id;
            this.num = num;
            this.listener = listener;
            this.isGoWeb = isGoWeb;
            this.mOnRetrySourceListener = retrySourceListener;
        }

        @Override
        public void onSucces(Object response, boolean isCache) {
            // Done before any branch, so every exit below leaves the dialog closed and allows a
            // new request.
            baseActivity.progressDialog.dismiss();
            isReturn = false;
            MovieItemSource result = (MovieItemSource) response;
            // For a failure (s != 1), cached responses skip the user-facing message and web
            // redirect, but the retry and change listeners are still told.
            if (result.getS() != 1) {
                if (!isCache) {
                    if (isGoWeb != 0)
                        baseActivity.showMsg(result.getErr_str());
                    // Status -2 with a non-empty URL opens that page in WebActivity, only when
                    // isGoWeb is nonzero.
                    if (result.getS() == -2 && isGoWeb != 0) {
                        if (result.getD() != null && !TextUtils.isEmpty(result.getD().getUrl())) {
                            Intent intent = new Intent(baseActivity, WebActivity.class);
                            intent.putExtra("url", result.getD().getUrl());
                            baseActivity.startActivity(intent);
                        }
                    }
                }
                // The retry listener gets the server's error text.
                if (mOnRetrySourceListener != null) {
                    mOnRetrySourceListener.onError(result.getErr_str());
                }
                if (listener != null)
                    listener.onChange();//当返回失败时要开启自动换源
            } else {
                // With no play_source nothing is played; a URL (if present) opens in WebActivity
                // only when isGoWeb is set.
                if (result.getD().getPlay_source() == null) {
                    if (isGoWeb != 0 && !TextUtils.isEmpty(result.getD().getUrl())) {
                        Intent intent = new Intent(baseActivity, WebActivity.class);
                        intent.putExtra("url", result.getD().getUrl());
                        baseActivity.startActivity(intent);
                    }
                    return;
                }
                // With isGoWeb nonzero a playable result is never broadcast. An http URL opens in
                // WebActivity after a notice naming the source site; any other URL only shows a
                // "cannot play" message.
                if (isGoWeb != 0) {
                    if (LorviNexUrl.isHttp(result.getD().getUrl())) {
                        TTKVodConfig.showMsg("正在为您跳转到第三方网站 " + movieInfo.getSource_name() + " 进行播放", 3000);
                        Intent intent = new Intent(baseActivity, WebActivity.class);
                        intent.putExtra("url", result.getD().getUrl());
                        baseActivity.startActivity(intent);
                    } else {
                        baseActivity.showMsg("该资源无法播放");
                    }
                    return;
                }
                PlaySourceInfo psi = result.getD().getPlay_source();
                // For result types 2 and 3, the quality lists are rebuilt from the *_t lists of
                // RealSourceInfo. initSource keeps just their URLs and yields null for an empty
                // list.
                if (result.getD().getType() == 2 || result.getD().getType() == 3) {
                    psi.setSd(initSource(psi.getSd_t()));
                    psi.setHigh(initSource(psi.getHigh_t()));
                    psi.setNormal(initSource(psi.getNormal_t()));
                }
                final String[] tempArraySource;
                final MovieItemSource tempMovieItemSource;
                String[] arraySource = null;
                // Looks up the current user's history for this movie; it supplies the resume point
                // and the last chosen quality.
                HistoryModel hModel = new HistoryModel(baseActivity, TTKVodConfig.getUserId());
                History history = hModel.select(movieInfo.getId());
                // 3 is the default preference, which makes checkModel try the sd list first.
                int model = 3;
                if (history != null) {
                    // The position is restored only when history points at this same source id;
                    // the quality model is restored for any source of the movie.
                    if (history.getSource_id() == id) {
                        position = history.getPosition();
                        duration = history.getDuration();
                    }
                    model = history.getSource_model();
                }
                // A completed download for this episode adds its local paths, which checkModel
                // then puts ahead of every remote list.
                PlaySourceInfo cachePlay = selectCache(id, num);
                if (null != cachePlay) {
                    psi.setLocal(cachePlay.getLocal());
                }
                QueryModel qm = checkModel(psi, model);
                // A null result means no list had any entry, so the response counts as a failure
                // and an automatic source switch is triggered.
                if (qm == null) {
                    if (mOnRetrySourceListener != null) {
                        mOnRetrySourceListener.onError("该资源无法播放");
                    }
                    if (listener != null)
                        listener.onChange();
                    return;
                }
                // If the conversion throws, arraySource stays null and is still forwarded.
                try {
                    arraySource = PlaySourceInfo.ListToArray(qm.getList());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Records the quality that was actually picked, which may differ from the
                // preference when that list was empty.
                result.setModel(qm.getModel());
                tempArraySource = arraySource;
                tempMovieItemSource = result;
                // With no local copy, the stream is forwarded only from the dialog's positive
                // callback, together with the user's keep choice. A local copy is forwarded at
                // once.
                if (psi.getLocal() == null) {
                    final WifiPlayDialog wifiPlayDialog = new WifiPlayDialog(baseActivity);
                    wifiPlayDialog.setOnPositiveListener(new WifiPlayDialog.OnPositiveListener() {

                        @Override
                        public void onPositive(boolean isClickKeep) {
                            tempMovieItemSource.setIsClickKeep(isClickKeep);
                            if (mOnRetrySourceListener != null) {
                                mOnRetrySourceListener.onNewSource(id, tempArraySource);
                            } else {
                                sendInfo(id, num, tempArraySource, tempMovieItemSource);
                            }
                        }
                    }).show();
                } else {
                    if (mOnRetrySourceListener != null) {
                        mOnRetrySourceListener.onNewSource(id, arraySource);
                    } else {
                        sendInfo(id, num, arraySource, result);
                    }
                }
            }
        }

        @Override
        public void onError(String msg) {
            baseActivity.progressDialog.dismiss();
            isReturn = false;

            // On a request error a completed download is played instead if one exists; only when
            // there is none is the change listener called.
            if (!loadCache(id, num)) {
                if (listener != null) {
                    listener.onChange();
                }
            }
        }

        @Override
        public void onNetDisconnect() {
            baseActivity.progressDialog.dismiss();
            isReturn = false;

            // Same fallback as onError: play a finished download if possible, else ask for a
            // source switch.
            if (!loadCache(id, num)) {
                if (listener != null) {
                    listener.onChange();
                }
            }
        }
    }

    //通过Id和num获取资源
    public PlayData findPlayData(PlayData playData) {
        // When num is 0 the entry is matched by id, otherwise by num. For example, num 3 returns
        // the first entry whose num is 3, and if none matches it returns the first entry of the
        // list. It returns null when the list is not loaded, the argument is null or the list is
        // empty.
        if (playDatas == null || playData == null) {
            return null;
        }
        PlayData data = null;
        if (playData.getNum() == 0) {
            for (PlayData p : playDatas) {
                if (playData.getId() == p.getId()) {
                    data = p;
                    break;
                }
            }
        } else {
            for (PlayData p : playDatas) {
                if (playData.getNum() == p.getNum()) {
                    data = p;
                    break;
                }
            }
        }
        if (data == null && !playDatas.isEmpty()) {
            data = playDatas.get(0);
        }
        return data;
    }

    /**
     * Collects the URL of each RealSourceInfo in order; a null input list is treated as empty.
     */
    public List<String> initSource(List<RealSourceInfo> list) {
        List<String> newList = new ArrayList<String>();
        if (list != null) {
            for (RealSourceInfo realSourceInfo : list) {
                newList.add(realSourceInfo.getUrl());
            }
        }
        // Returns null instead of an empty list, so checkModel treats an empty result the same as
        // a missing one.
        if (newList.size() == 0) return null;
        return newList;
    }

    /**
     * 查询指定电影资源的缓存信息
     *
     * @param source_id
     * @param source_num
     * @return
     */
    public PlaySourceInfo selectCache(int source_id, int source_num) {
        // Looks up the download by movie id and episode num; only a download in the complete state
        // yields a result, otherwise null.
        DownLoadModel dmodel = new DownLoadModel(baseActivity);
        Download download = dmodel.findByMovieAndNum(movieInfo.getId(), source_num);
        PlaySourceInfo psi = null;
        if (null != download && download.getState() == DownLoadModel.DOWNLOAD_STATE_COMPLETE) {
            psi = new PlaySourceInfo();
            String[] localSource = VideoCacheUtil.getCacheVideoPaths(movieInfo.getId(), source_num);
            // Marks an unwatched download as watched once it is selected for playback.
            if (download.isWatch() == 0) {
                dmodel.publishWatchState(download.getVideoId(), true);
            }
            // The cached paths become the local list and also the one quality list that matches
            // the download's recorded quality.
            psi.setLocal(PlaySourceInfo.ArrayToList(localSource));
            if (download.getQuality() == DownLoadModel.QUALITY_NORMAL) {
                psi.setNormal(PlaySourceInfo.ArrayToList(localSource));
            } else if (download.getQuality() == DownLoadModel.QUALITY_HIGHT) {
                psi.setHigh(PlaySourceInfo.ArrayToList(localSource));
            } else if (download.getQuality() == DownLoadModel.QUALITY_SUPER) {
                psi.setSd(PlaySourceInfo.ArrayToList(localSource));
            }
        }
        return psi;
    }

    /**
     * 加载缓存
     *
     * @param source_id
     * @param source_num
     * @return
     */
    public boolean loadCache(int source_id, int source_num) {
        // Builds a minimal MovieItemSource around the cached paths, with the default preference 3,
        // and broadcasts it through sendInfo without contacting the server.
        PlaySourceInfo psi = selectCache(source_id, source_num);
        if (null != psi) {
            QueryModel qm = checkModel(psi, 3);
            if (qm != null) {
                MovieItemSource itemSource = new MovieItemSource();
                MovieItemSourceD msd = new MovieItemSourceD();
                itemSource.setD(msd);
                msd.setPlay_source(psi);

                // The local list is replaced with whichever list checkModel picked, which is the
                // local list itself whenever that is non-empty.
                psi.setLocal(qm.getList());
                itemSource.setModel(qm.getModel());
                sendInfo(source_id, source_num, PlaySourceInfo.ListToArray(qm.getList()), itemSource);
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a fallback order from the preferred model: 2 tries normal, high, sd; 1 tries high,
     * normal, sd; 3 or 0 tries sd, high, normal. A non-empty local list goes in front, tagged with
     * the preferred model. The first non-empty list wins. For example, model 1 with high empty and
     * normal filled returns normal tagged 2. Any other model value considers only the local list.
     */
    public static QueryModel checkModel(PlaySourceInfo result, int model) {
        if (model == 0) {
            model = 3;
        }
        List<QueryModel> modelList = new ArrayList<QueryModel>();
        if (model == 2) {
            modelList.add(new QueryModel(result.getNormal(), 2));
            modelList.add(new QueryModel(result.getHigh(), 1));
            modelList.add(new QueryModel(result.getSd(), 3));
        } else if (model == 1) {
            modelList.add(new QueryModel(result.getHigh(), 1));
            modelList.add(new QueryModel(result.getNormal(), 2));
            modelList.add(new QueryModel(result.getSd(), 3));
        } else if (model == 3) {
            modelList.add(new QueryModel(result.getSd(), 3));
            modelList.add(new QueryModel(result.getHigh(), 1));
            modelList.add(new QueryModel(result.getNormal(), 2));
        }
//        判断本地缓存是否存在，如果存在则优先播放本地资源
        if (null != result.getLocal() && result.getLocal().size() != 0) {
            modelList.add(0, new QueryModel(result.getLocal(), model));
        }
        for (QueryModel qm : modelList) {
            if (qm.getList() != null && qm.getList().size() != 0) {
                return qm;
            }
        }
        return null;
    }

    /**
     * 发送信息
     *
     * @param sourceId     资源Id
     * @param num          资源EP
     * @param sourceIdList 资源地址列表
     * @param result
     */
    public void sendInfo(int sourceId, int num, String[] sourceIdList, MovieItemSource result) {
        // Any type other than 0 or 1 broadcasts under "NO_ACTION_TYPE".
        String action = "NO_ACTION_TYPE";
        if (type == 0) {
            action = "com.ttkvod.movieInfo.play";
        } else if (type == 1) {
            action = "action_selected_movie";
        }
        // Stamps the episode onto the result object, which is sent as a Serializable or Parcelable
        // extra.
        result.setSourceId(sourceId);
        result.setNum(num);
        Intent intent = new Intent(action);
        intent.putExtra("type", 1);
        intent.putExtra("movieId", movieInfo.getId());
        intent.putExtra("extra_play_num", num);
        intent.putExtra("sourceId", sourceIdList);
        intent.putExtra("sd4f5s1v1cbc56df45", result);
        // Restarts from the beginning when the saved position is within 10 * 1000 of the end. For
        // example, duration 600000 and position 595000 differ by 5000, so position becomes 0. A
        // position of 0 is left unchanged.
        if (duration - position <= 10 * 1000 && position != 0) {
            position = 0;
        }
        intent.putExtra("position", position);
        intent.putExtra("duration", duration);
        // The same Intent is broadcast first and then passed to mOnSendSource if one is set.
        baseActivity.sendBroadcast(intent);
        if (mOnSendSource != null) {
            mOnSendSource.onSend(intent);
        }
    }

    /**
     * Receives the Intent that sendInfo has just broadcast.
     */
    public interface OnSendSource {
        void onSend(Intent intent);
    }
}
