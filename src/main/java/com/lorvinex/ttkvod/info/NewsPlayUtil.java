/*
 * Fetches a playable source for a trailer and turns the server's answer into an Intent for the
 * player screen. requestPlaySource shows the activity's progress dialog and asks the shared
 * ParseWebView, or calls MovieManage.getPlaySource directly when that web view reports an error; a
 * script failure inside the web view falls back to the same HTTP call through JsErrorListener.
 * Either way the answer reaches one SourceListener, which builds per-quality URL lists, picks a
 * model with RequestPlaySource.checkModel and, sometimes after a WifiPlayDialog, passes the Intent
 * to OnSendSource.onSend, with failures going to OnSendSource.onError.
 */
package com.lorvinex.ttkvod.info;

import android.content.Intent;

import com.lorvinex.download.m3u8;
import com.lorvinex.entity.MovieItemSource;
import com.lorvinex.entity.QueryModel;
import com.lorvinex.entity.TrailerInfo;
import com.lorvinex.http.MovieManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.tools.WifiPlayDialog;
import com.lorvinex.ttkvod.BaseActivity;
import com.lorvinex.ttkvod.play.MovieInfoBag;
import com.lorvinex.ttkvod.play.PlayVideoActivity;

import java.util.ArrayList;
import java.util.List;

public class NewsPlayUtil {
    BaseActivity baseActivity;
    OnSendSource mOnSendSource;

    public NewsPlayUtil(BaseActivity baseActivity, OnSendSource onSendSource) {
        this.baseActivity = baseActivity;
        mOnSendSource = onSendSource;
    }

    /**
     * A null playData does nothing, not even the dialog. The dialog shown here is dismissed by
     * each SourceListener callback or by JsErrorListener.onError.
     */
    public void requestPlaySource(TrailerInfo playData, OnChangeSource listener) {
        if (playData != null) {
            baseActivity.progressDialog.DialogCreate().show();
            SourceListener sourceListener = new SourceListener(playData, listener);
            JsErrorListener jsErrorListener = new JsErrorListener(playData.getId(), sourceListener);
            // The HTTP call made here passes false, while the script-error fallback in
            // JsErrorListener passes true for the same argument.
            if (ParseWebView.getInstance(baseActivity).isWebError()) {
                MovieManage.getInstance().getPlaySource(playData.getId(), false, sourceListener);
            } else {
                ParseWebView.getInstance(baseActivity).request(playData, false, "", new ParseWebView.OnWebResponseListenerWrapper(sourceListener, jsErrorListener));

            }
        }
    }


    /**
     * Dismisses the dialog, then repeats the request over HTTP with the same SourceListener, so
     * the fallback result goes through the same handling as a web view result.
     */
    class JsErrorListener implements ParseWebView.OnJsErrorListener {
        private OnHttpResponseListener mHttpResponseListener;
        private int mPdid;

        public JsErrorListener(int pdid, OnHttpResponseListener httpResponseListener) {
            this.mPdid = pdid;
            this.mHttpResponseListener = httpResponseListener;
        }

        public void onError() {
            baseActivity.progressDialog.dismiss();
            MovieManage.getInstance().getPlaySource(mPdid, true, mHttpResponseListener);

        }
    }

    /**
     * 来源改变回调
     */
    public interface OnChangeSource {
        void onChange();
    }

    /**
     * Holds the trailer and the caller's change callback for one request; requestPlaySource
     * creates a new one each time.
     */
    class SourceListener implements OnHttpResponseListener {
        TrailerInfo playData;
        OnChangeSource changeSource;
        /**
         * Any nonzero value makes a successful response with a play source be reported through
         * OnSendSource.onError.
         */
        int isGoWeb = 0;

        public SourceListener(TrailerInfo playData, OnChangeSource changeSource) {
            this.changeSource = changeSource;
            this.playData = playData;
        }

        @Override
        public void onSucces(Object data, boolean iscache) {
            baseActivity.progressDialog.dismiss();
            MovieItemSource movieItemSource = (MovieItemSource) data;
            // An s of 1 is the success path; any other value shows the server's error text only
            // for fresh responses, then fires both OnSendSource.onError and the change callback.
            if (movieItemSource.getS() == 1) {
                if (movieItemSource.getD().getPlay_source() == null || isGoWeb != 0) {
                    if (mOnSendSource != null) {
                        mOnSendSource.onError();
                    }
                } else {

                    MovieItemSource.PlaySourceInfo playSourceInfo = movieItemSource.getD().getPlay_source();
                    // For types 2 and 3 each quality's detailed list is flattened into URL and
                    // duration lists, and an m3u8 is built from the first non-empty list in sd,
                    // high, normal order.
                    if (movieItemSource.getD().getType() == 2||movieItemSource.getD().getType()==3) {
                        List<Integer> normaldurations = new ArrayList<>();
                        List<Integer> sddurations = new ArrayList<>();
                        List<Integer> hightdurations = new ArrayList<>();
                        playSourceInfo.setSd(initSource(playSourceInfo.getSd_t(), sddurations));
                        playSourceInfo.setHigh(initSource(playSourceInfo.getHigh_t(), hightdurations));
                        playSourceInfo.setNormal(initSource(playSourceInfo.getNormal_t(), normaldurations));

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
                    String[] arraySource = null;
                    // A null model ends the request with onError and no Intent is built.
                    QueryModel queryModel = RequestPlaySource.checkModel(playSourceInfo, 3);
                    if (queryModel == null) {
                        if (mOnSendSource != null) {
                            mOnSendSource.onError();
                        }
                        return;
                    }
                    // If the conversion throws, arraySource stays null and the Intent still goes
                    // out with null paths.
                    try {
                        arraySource = MovieItemSource.PlaySourceInfo.ListToArray(queryModel.getList());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    movieItemSource.setModel(queryModel.getModel());

                    // With no local source the user confirms in WifiPlayDialog first; sendSource
                    // runs only from onPositive, and the choice given there becomes the
                    // extra_play_on_gprs extra.
                    if (playSourceInfo.getLocal() == null) {
                        // Copied to final locals so the anonymous listener can capture them.
                        final String[] tempArraySource = arraySource;
                        final MovieItemSource tempMovieItemSource = movieItemSource;
                        WifiPlayDialog wifiPlayDialog = new WifiPlayDialog(baseActivity);
                        wifiPlayDialog.setOnPositiveListener(new WifiPlayDialog.OnPositiveListener() {
                            @Override
                            public void onPositive(boolean isClickKeep) {
                                tempMovieItemSource.setIsClickKeep(isClickKeep);
                                sendSource(playData, tempArraySource, tempMovieItemSource);
                            }
                        }).show();
                    } else {
                        sendSource(playData, arraySource, movieItemSource);
                    }
                }
            } else {
                if (!iscache) {
                    baseActivity.showMsg(movieItemSource.getErr_str());
                }
                if (mOnSendSource != null) {
                    mOnSendSource.onError();
                }
                if (changeSource != null) {
                    changeSource.onChange();
                }
            }
        }

        @Override
        public void onError(String msg) {
            if (mOnSendSource != null) {
                mOnSendSource.onError();
            }
            baseActivity.progressDialog.dismiss();
        }

        /**
         * Only the dialog is dismissed; OnSendSource gets no callback for a lost connection.
         */
        @Override
        public void onNetDisconnect() {
            baseActivity.progressDialog.dismiss();
        }
    }


    /**
     * Builds the player Intent with start position 0 as a long, an empty MovieInfoBag, the trailer
     * id as source id, the chosen model, the play source and the path array. Nothing is started
     * here; the Intent goes to onSend, or is dropped if no OnSendSource was given.
     */
    private void sendSource(TrailerInfo playData, String[] arraySource, MovieItemSource movieItemSource) {
        int playPos = 0;
        movieItemSource.setSourceId(playData.getId());
        MovieInfoBag cMovieInfoBag=new MovieInfoBag();

        Intent intent = new Intent();
        intent.putExtra(PlayVideoActivity.EXTRA_START_FROM, PlayVideoActivity.FROM_MI);
        intent.putExtra("extra_movie_info", cMovieInfoBag);
        intent.putExtra("extra_play_pos", (long) playPos);
        intent.putExtra("extra_play_data", playData);
        intent.putExtra("dgdf1hd1f3h1dfh", movieItemSource.getSourceId());
        intent.putExtra("ds1g32ads15f5", movieItemSource.getModel());
        intent.putExtra("extra_video_source_info", movieItemSource.getD().getPlay_source());
        intent.putExtra("extra_video_paths", arraySource);
        intent.putExtra("extra_play_on_gprs", movieItemSource.isClickKeep());
        if (mOnSendSource != null) {
            mOnSendSource.onSend(intent);
        }
    }

    public interface OnSendSource {
        void onCache(boolean cache);

        void onSend(Intent intent);

        void onError();
    }


    public interface OnRetrySourceListener {
        void onNewSource(int num, String[] arraySource);

        void onError(String msg);

    }

    /**
     * Returns one URL per entry in list order, or null instead of an empty list. Durations are
     * cleared only when the list is non-null and only positive values are added, so they can be
     * shorter than the URLs: entries with durations 30, 0, 45 give three URLs and durations [30,
     * 45].
     */
    private List<String> initSource(List<MovieItemSource.RealSourceInfo> list, List<Integer> durations) {
        List<String> etList = new ArrayList<>();
        if (list!=null) {
            durations.clear();
            for (MovieItemSource.RealSourceInfo realSourceInfo : list) {
                etList.add(realSourceInfo.getUrl());
                if (realSourceInfo.getDuration() > 0)
                    durations.add(realSourceInfo.getDuration());
            }

        }
        if (etList.size() == 0) {
            etList = null;
        }
        return etList;
    }
}
