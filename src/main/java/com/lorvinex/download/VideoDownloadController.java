/*
 * Downloads one video into its own cache folder by chaining asynchronous steps: fetch the movie's
 * play list, pick the wanted entry, get its source URLs (through ParseWebView when usable, else
 * MovieManage), choose a quality, work out the source type on a background thread, then build and
 * start a downloader on the main thread. The downloaders report back through the public onStart,
 * onProgress, onComplete and onError methods. mDownState is shared by all steps, and each
 * asynchronous step checks it again, so a stop or cancel turns any pending step into a no-op. Set
 * the listener before startDownload. When the source answers with a different video id, the
 * download waits until resume is called.
 */
package com.lorvinex.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.lorvinex.download.exceptions.SourceInvalidException;
import com.lorvinex.download.interfaces.VideoDownloadListener;
import com.lorvinex.download.interfaces.VideoDownloader;
import com.lorvinex.entity.MovieData;
import com.lorvinex.entity.MovieItemSource;
import com.lorvinex.entity.MoviePlayData;
import com.lorvinex.file.RootFile;
import com.lorvinex.http.MovieManage;
import com.lorvinex.http.OnHttpResponseListener;
import com.lorvinex.sql.model.DownLoadModel;
import com.lorvinex.ttkvod.TTKApplication;
import com.lorvinex.ttkvod.download.VideoCacheUtil;
import com.lorvinex.ttkvod.info.ParseWebView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.util.AsyncExecutor;

public class VideoDownloadController {
    
    private final static String TAG = VideoDownloadController.class.getSimpleName();

    private final static int MAX_VIDEO_NUM = 10;

    public final static String TU_DOU_TAG = "tudou.com";
    public final static String TU_DOU_URL = "http://www.tudou.com";
    public final static String TU_DOU_USER_AGENT = "User-Agent: Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/57.0.2987.133 Safari/537.36";

    // Download states
    private final static int STATE_PLAYING = 2;
    /**
     * STATE_PREPARE and STATE_PLAYING are the active states: startDownload ignores calls in them,
     * stopDownload acts only in them, and isStop is false only for them. The field starts at 0,
     * which matches no constant, so a new controller counts as stopped.
     */
    private final static int STATE_STOP = 3;
    private final static int STATE_ERROR = 4;
    private final static int STATE_COMPLETION = 5;
    private final static int STATE_PREPARE = 6;

    /**
     * M3U8 is a single playlist URL whose segments are fetched later as an ARRAY. ARRAY is a list
     * of URLs handled by MultipleVideoDownloader. SINGLE is one file handled by
     * SingleVideoDownloader.
     */
    public enum VideoSourceType {

        M3U8,

        ARRAY,

        SINGLE;
    }

    /**
     * May be null; every place that notifies it checks first.
     */
    private VideoDownloadListener mListener;

    /**
     * Assigned only in startDownloadTask, so it stays null until a source type is chosen; stop and
     * cancle check it before use.
     */
    private VideoDownloader mDownloader;

    private Context mContext;

    /**
     * Cached folder path; set back to null when the video id changes, so the next getVideoDirPath
     * builds the path from the new id.
     */
    private String mVideoDirPath;

    /**
     * Bound to the main looper, so progress reports and startDownloadTask run on the main thread
     * even when posted from background tasks.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Reports the values last stored by onProgress, then posts itself again. It keeps repeating
     * until stopDownload, cancle, onComplete or onError removes it.
     */
    private Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) {
                mListener.onProgress(mVideoId, mTotleSize, mCurrentSize, mScale);
            }
            mHandler.postDelayed(this, VideoDownloader.UPDATE_PROGRESS_DELAY);
        }
    };

    /**
     * Can be replaced by the id carried in the source response, see
     * MyOnDownloadSourceResponseListener.
     */
    private int mVideoId;

    private int mMovidId;

    /**
     * Zero means the play entry is matched by id; any other value matches it by episode number.
     */
    private int mNum;

    /**
     * The requested quality. chooseSourceUrlAndCompTotleSize may change it to the one actually
     * available and then saves it to the database.
     */
    private int mQuality;

    /**
     * These three hold the latest figures from the downloader. They are written by onProgress and
     * read by mProgressRunnable.
     */
    private long mTotleSize;

    private long mCurrentSize;

    /**
     * Sum of the file sizes listed by the source; it stays 0 for sources of type 0 or 1, which
     * list no sizes.
     */
    private long mSourceTotleSize;

    private int mScale;

    private int mDownState;

    /**
     * Set only when the source answered with a new video id. Together with the two fields below,
     * it holds the request until resume runs it.
     */
    private List<String> mWaitingResumeUrls;

    private String mTempUserAgent;

    private String mTempHeader;
    /**
     * Only stores the ids and the application context; no network work happens until
     * startDownload.
     */
    public VideoDownloadController(int videoId, int movieId, int num, int quality) {
        this.mQuality = quality;
        this.mVideoId = videoId;
        this.mMovidId = movieId;
        this.mNum = num;
        mContext = TTKApplication.getInstance();
    }

    public int getVideoId() {
        return mVideoId;
    }

    public void startDownload() {
        // Calling it twice while a download is preparing or running does nothing.
        if (mDownState == STATE_PREPARE || mDownState == STATE_PLAYING) {
            return;
        }
        // Set before any asynchronous work, because every later step goes on only while the state
        // is still STATE_PREPARE.
        mDownState = STATE_PREPARE;
        if (mListener != null) {
            mListener.onPrepare(mVideoId);
        }
        // Creates the per-video folder up front, since the playlist and segment files are written
        // straight into it.
        String videoPath = getVideoDirPath();
        File videoRootDir = new File(videoPath);
        if (!videoRootDir.exists()) {
            videoRootDir.mkdirs();
        }
        requestPlayData();
    }

    /**
     * Acts only for a download held back by a video id change. The field is cleared before
     * judgeSourceType runs, so a second call does nothing.
     */
    public void resume() {
        if (mDownState == STATE_PREPARE && mWaitingResumeUrls != null) {
            List<String> waitingUrls = mWaitingResumeUrls;
            mWaitingResumeUrls = null;
            judgeSourceType(waitingUrls, mTempUserAgent, mTempHeader);
        }
    }

    /**
     * Acts only while preparing or running and calls stop() on the downloader. cancle below acts
     * in any state and calls cancle() instead.
     */
    public void stopDownload() {
        if (mDownState == STATE_PLAYING || mDownState == STATE_PREPARE) {
            mDownState = STATE_STOP;
            mWaitingResumeUrls = null;
            mTempUserAgent = "";
            mTempHeader = "";
            if (mDownloader != null) {
                mDownloader.stop();
            }
            mHandler.removeCallbacks(mProgressRunnable);
        }
    }

    public void cancle() {
        mDownState = STATE_STOP;
        mWaitingResumeUrls = null;
        mTempUserAgent = "";
        mTempHeader = "";
        if (mDownloader != null) {
            mDownloader.cancle();
        }
        mHandler.removeCallbacks(mProgressRunnable);
    }

    public void setDownloadListener(VideoDownloadListener listener) {
        mListener = listener;
    }

    /**
     * True for the initial state, STATE_STOP, STATE_ERROR and STATE_COMPLETION.
     */
    public boolean isStop() {
        return mDownState != STATE_PLAYING && mDownState != STATE_PREPARE;
    }

    /**
     * Computed as <video cache dir>/<mVideoId> and cached until the id changes.
     */
    private String getVideoDirPath() {
        if (mVideoDirPath == null) {
            // 写到视频缓存文件夹下
            mVideoDirPath = RootFile.getVideoCacheFiles().getAbsolutePath() + "/" + mVideoId;
        }
        return mVideoDirPath;
    }

    /**
     * Asks for the movie's full play list with aid 0, then picks the entry for this download.
     * Every failure goes through the controller's onError, which sets STATE_ERROR.
     */
    private void requestPlayData() {
        int aid = 0;
        int id = mMovidId;
        MovieManage.getInstance().movieInfo(id, aid, new OnHttpResponseListener() {
            @Override
            public void onSucces(Object object, boolean isCache) {
                // Cached answers are ignored; only the network answer moves the download on.
                if (isCache) return;
                MovieData movieData = (MovieData) object;
                // An s value of 1 means success; anything else is reported with the server's error
                // text.
                if (movieData.getS() == 1) {
                    List<MoviePlayData.PlayData> playDatas = movieData.getD().getPlay_data();
                    if (playDatas != null && playDatas.size() != 0) {
                        MoviePlayData.PlayData data = null;
                        // With mNum 0 the entry whose id equals mVideoId wins; with mNum 3 the
                        // first entry whose num is 3 wins. If nothing matches, the download fails.
                        if (mNum == 0) {
                            for (MoviePlayData.PlayData playData : playDatas) {
                                if (playData.getId() == mVideoId) {
                                    data = playData;
                                    break;
                                }
                            }
                        } else {
                            for (MoviePlayData.PlayData playData : playDatas) {
                                if (playData.getNum() == mNum) {
                                    data = playData;
                                    break;
                                }
                            }
                        }
                        if (data != null) {
                            requestSourceUrl(data);
                        } else {
                            VideoDownloadController.this.onError(mVideoId, new SourceInvalidException("获取资源urls出错，playDatas 为空"));
                        }
                    } else {
                        VideoDownloadController.this.onError(mVideoId, new Exception("获取资源urls出错，playDatas 为空"));
                    }
                } else {
                    VideoDownloadController.this.onError(mVideoId, new Exception("获取资源urls出错 ，错误码 : " + movieData.getS() + "，err_srt : " + movieData.getErr_str()));
                }
            }

            @Override
            public void onError(String error) {
                VideoDownloadController.this.onError(mVideoId, new Exception("获取资源urls出错，请求报错，error : " + error));
            }

            @Override
            public void onNetDisconnect() {
                VideoDownloadController.this.onError(mVideoId, new Exception("获取资源urls出错，请求报错，netDisconnect"));
            }
        });
    }

    private void requestSourceUrl(final MoviePlayData.PlayData playData) {
        // The web parser is used only when its parameters are ready and it has not failed.
        // Otherwise the source comes straight from MovieManage.
        ParseWebView parseWebView = ParseWebView.isWebParamsOk() ? ParseWebView.getInstance(mContext) : null;
        if (parseWebView != null && !parseWebView.isWebError()) {
            // The listener gets the play entry's id, which can differ from mVideoId when the entry
            // was matched by episode number.
            parseWebView.requestDownload(playData, new ParseWebView.OnWebResponseListenerWrapper(new MyOnDownloadSourceResponseListener(playData.getId()), new ParseWebView.OnJsErrorListener() {
                        @Override
                        public void onError() {
                            // If the page script fails, the same request falls back to
                            // MovieManage.
                            MovieManage.getInstance().getDownloadRource(mVideoId, new MyOnDownloadSourceResponseListener(playData.getId()));
                        }
                    }));
        } else {
            MovieManage.getInstance().getDownloadRource(mVideoId, new MyOnDownloadSourceResponseListener(playData.getId()));
        }
    }

    /**
     * The pairs come back in the order normal, high, super, at indexes 0, 1 and 2. If the
     * requested quality is missing, the next one in the order below is taken and mQuality is
     * rewritten. For example, a QUALITY_SUPER request with pairs[2] null and pairs[1] present
     * switches to QUALITY_HIGHT. If no pair exists, the result is null, the size is 0 and mQuality
     * is left as it was.
     */
    private List<String> chooseSourceUrlAndCompTotleSize(MovieItemSource.MovieItemSourceD sourceData, int videoId) {
        List<String> urls = null;
        long totleSize = 0;
        Pair<List<String>, Long>[] pairs = pickoutUrlsAndSize(sourceData, videoId);
        sourceData.getPlay_source().getUser_agent();
        // Prefer the requested quality, otherwise fall back to whichever is available
        switch (mQuality) {
            case DownLoadModel.QUALITY_HIGHT:
                if (pairs[1] != null) {
                    urls = pairs[1].first;
                    totleSize = pairs[1].second;
                } else if (pairs[0] != null) {
                    mQuality = DownLoadModel.QUALITY_NORMAL;
                    urls = pairs[0].first;
                    totleSize = pairs[0].second;
                } else if (pairs[2] != null) {
                    mQuality = DownLoadModel.QUALITY_SUPER;
                    urls = pairs[2].first;
                    totleSize = pairs[2].second;
                }
                break;
            case DownLoadModel.QUALITY_NORMAL:
                if (pairs[0] != null) {
                    urls = pairs[0].first;
                    totleSize = pairs[0].second;
                } else if (pairs[1] != null) {
                    mQuality = DownLoadModel.QUALITY_HIGHT;
                    urls = pairs[1].first;
                    totleSize = pairs[1].second;
                } else if (pairs[2] != null) {
                    mQuality = DownLoadModel.QUALITY_SUPER;
                    urls = pairs[2].first;
                    totleSize = pairs[2].second;
                }
                break;
            case DownLoadModel.QUALITY_SUPER:
                if (pairs[2] != null) {
                    urls = pairs[2].first;
                    totleSize = pairs[2].second;
                } else if (pairs[1] != null) {
                    mQuality = DownLoadModel.QUALITY_HIGHT;
                    urls = pairs[1].first;
                    totleSize = pairs[1].second;
                } else if (pairs[0] != null) {
                    mQuality = DownLoadModel.QUALITY_NORMAL;
                    urls = pairs[0].first;
                    totleSize = pairs[0].second;
                }
                break;
        }
        // Saves the quality in effect, so the stored record matches the files being fetched.
        DownLoadModel downLoadSql = new DownLoadModel(mContext);
        downLoadSql.updateDownloadQuality(mVideoId, mQuality);
        mSourceTotleSize = totleSize;
        return urls;
    }

    /**
     * Sources of type 0 or 1 give plain URL lists with size 0. Other types give info lists whose
     * sizes are added up, and they also write the segment durations to disk. A null or empty list
     * gives a null pair.
     */
    private Pair<List<String>, Long>[] pickoutUrlsAndSize(MovieItemSource.MovieItemSourceD sourceData, int videoId) {
        Pair<List<String>, Long> normalPair = null;
        Pair<List<String>, Long> highPair = null;
        Pair<List<String>, Long> superPair = null;
        if (sourceData.getType() <= 1) {
            List<String> normalUrls = sourceData.getPlay_source().getNormal();
            List<String> highUrls = sourceData.getPlay_source().getHigh();
            List<String> superUrls = sourceData.getPlay_source().getSd();
            if (normalUrls != null && normalUrls.size() != 0) {
                normalPair = Pair.create(normalUrls, 0L);
            }
            if (highUrls != null && highUrls.size() != 0) {
                highPair = Pair.create(highUrls, 0L);
            }
            if (superUrls != null && superUrls.size() != 0) {
                superPair = Pair.create(superUrls, 0L);
            }
        } else {
            normalPair = getRealSourceUrlAndSize(sourceData.getPlay_source().getNormal_t());
            highPair = getRealSourceUrlAndSize(sourceData.getPlay_source().getHigh_t());
            superPair = getRealSourceUrlAndSize(sourceData.getPlay_source().getSd_t());

            makePlaySource(sourceData, videoId);
        }
        return new Pair[]{normalPair, highPair, superPair};
    }

    /**
     * infos ends as the last non-null list in the order normal_t, high_t, sd_t. If both normal_t
     * and sd_t are present, sd_t's durations are used. Only positive durations are kept, and the
     * list is written to d<videoId>.txt in the duration folder.
     */
    private void makePlaySource(MovieItemSource.MovieItemSourceD sourceData, int videoId) {
        List<MovieItemSource.RealSourceInfo> infos = new ArrayList<MovieItemSource.RealSourceInfo>();
        if (sourceData.getPlay_source().getNormal_t() != null)
            infos = sourceData.getPlay_source().getNormal_t();

        if (sourceData.getPlay_source().getHigh_t() != null)
            infos = sourceData.getPlay_source().getHigh_t();

        if (sourceData.getPlay_source().getSd_t() != null)
            infos = sourceData.getPlay_source().getSd_t();

        List<Integer> times  = new ArrayList<>();
        for (MovieItemSource.RealSourceInfo info : infos) {
            if(info.getDuration() > 0){
                times .add(info.getDuration());
            }
        }
        System.out.println("makeOne paths videoId = " + videoId);
        RootFile.writeObject(times, RootFile.getDurationFiles().getPath() + "/d" + videoId + ".txt");
    }

    /**
     * Two infos with file sizes 100 and 250 give a pair of their two URLs and 350.
     */
    private Pair<List<String>, Long> getRealSourceUrlAndSize(List<MovieItemSource.RealSourceInfo> infos) {
        Pair<List<String>, Long> pair = null;
        if (infos != null && infos.size() != 0) {
            List<String> realUrls = new ArrayList<>();
            long realTotalSize = 0;
            for (MovieItemSource.RealSourceInfo info : infos) {
                realUrls.add(info.getUrl());
                realTotalSize += info.getFilesize();
            }
            pair = Pair.create(realUrls, realTotalSize);
        }
        return pair;
    }

    /**
     * An empty list fails at once on the caller's thread. Otherwise the work runs on an
     * AsyncExecutor thread, because finding the type of a single URL may need a blocking HTTP
     * request.
     */
    private void judgeSourceType(final List<String> urls, final String userAgent, final String header) {
        if (urls == null || urls.size() == 0) {
            onError(mVideoId, new Exception("资源 urls 为空"));
            return;
        }

        AsyncExecutor.create().execute(new AsyncExecutor.RunnableEx() {
            @Override
            public void run() throws Exception {
                // Checked again because a stop can happen before the executor runs the task.
                if (mDownState == STATE_PREPARE) {
                    final String[] urlArray = new String[urls.size()];
                    urls.toArray(urlArray);
                    final VideoSourceType sourceType;
                    String tempStr = "";
                    // More than one URL is treated as ARRAY with no network check.
                    if (urls.size() > 1) {
                        sourceType = VideoSourceType.ARRAY;
                    } else {
                        String url = urls.get(0);
                        // Scheme plus host of the URL, passed on so makeCompleteUrl can resolve
                        // root-relative paths in a playlist.
                        tempStr = getIP(url);
                        try {
                            URL targetUrl = new URL(url);
                            String path = targetUrl.getPath();
                            // An ending of .m3u or .m3u8, in either case, on the path or on the
                            // whole URL decides M3U8 without a request. A path ending in .m3u8
                            // followed by a query still counts, because getPath drops the query.
                            boolean isM3U8 = path.endsWith(".m3u")
                                    || path.endsWith(".m3u8")
                                    || path.endsWith(".M3U")
                                    || path.endsWith(".M3U8")
                                    || url.endsWith(".m3u")
                                    || url.endsWith(".m3u8")
                                    || url.endsWith(".M3U")
                                    || url.endsWith(".M3U8");

                            // 不是结尾都是 m3u 或者 m3u8，继续根据返回类型判断
                            if (!isM3U8) {
                                GetBuilder getBuilder = getWithHeaders(header);

                                RequestCall call = getBuilder.url(url).build();
                                // 30 second connect timeout for the probe.
                                call.connTimeOut(30*1000);
                                Response response = call.execute();
                                // Only the status and headers are needed, so the body is closed
                                // right away.
                                response.body().close();
                                // The request can block for a long time, so the state is checked
                                // again before acting on the answer.
                                if (mDownState != STATE_PREPARE) {
                                    return;
                                }
                                if (response.code() == 200) {
                                    String contentType = response.header("Content-Type");
                                    if (TextUtils.isEmpty(contentType)) {
                                        onError(mVideoId, new Exception("请求资源类型的响应 contentType 为空"));
                                        return;
                                    }
                                    // Lower-casing lets both application/vnd.apple.mpegurl and the
                                    // mixed-case mpegURL form match.
                                    contentType = contentType.toLowerCase();
                                    if (contentType.indexOf("mpegurl") != -1) {// m3u8
                                        isM3U8 = true;
                                    } else {
                                        isM3U8 = false;
                                    }
                                } else {
                                    onError(mVideoId, new Exception("请求资源类型的响应码：" + response.code()));
                                    return;
                                }
                            }

                            if (isM3U8) {
                                sourceType = VideoSourceType.M3U8;
                            } else {
                                sourceType = VideoSourceType.SINGLE;
                            }
                        } catch (Exception e) {
                            onError(mVideoId, e);
                            return;
                        }
                    }
                    final String finalTempString = tempStr;
                    // Runs on this background thread before the downloader is created, so a
                    // quality change empties the folder before new files arrive.
                    clearOldFile();
                    // Posted to the main handler so the downloader is created and started on the
                    // main thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            startDownloadTask(sourceType, urlArray, userAgent, finalTempString, header, "");
                        }
                    });
                }
            }
        });
    }

    /**
     * keyurl reaches only MultipleVideoDownloader. judgeSourceType passes an empty string;
     * downloadM3U8File passes the playlist's key.
     */
    private void startDownloadTask(VideoSourceType sourceType, String[] urls, String userAgent, String tempString, String header, String keyurl) {
        // Checked again because stopDownload may run between the post and this call.
        if (mDownState == STATE_PREPARE) {
            switch (sourceType) {
                case M3U8:
                    // The playlist is fetched first; its segments later come back here as an ARRAY
                    // task.
                    downloadM3U8File(urls[0], userAgent, tempString, header);
                    break;
                case ARRAY:
                    mDownloader = new MultipleVideoDownloader(this, getVideoDirPath(), urls, mVideoId, mQuality, mSourceTotleSize > 0 ? mSourceTotleSize : 0, userAgent, header, keyurl);
                    mDownloader.start();
                    break;
                case SINGLE:
                    mDownloader = new SingleVideoDownloader(this, getVideoDirPath(), urls[0], mVideoId, mQuality, mSourceTotleSize > 0 ? mSourceTotleSize : 0, userAgent, header);
                    mDownloader.start();
                    break;
            }
        }
    }

    /**
     * Saves the playlist under its own file name in the video folder, then reads it on a
     * background thread. A nested playlist causes a recursive call with the child URL. A segment
     * playlist has its URLs resolved and handed to an ARRAY task. For example, a URL path of
     * /a/b/index.m3u8 is saved as <dir>/index.m3u8.
     */
    private void downloadM3U8File(final String sourceUrl, final String userAgent, final String tempString, final String header) {
        URL url = null;

        try {
            url = new URL(sourceUrl);
        } catch (MalformedURLException e) {
            onError(mVideoId, e);
            return;
        }
        // 获取 m3u8 的文件名
        String name = url.getPath().substring(url.getPath().lastIndexOf("/") + 1);
        // m3u8 文件路径
        final String path = getVideoDirPath() + "/" + name;

        // Installs the client from OkHttpClientManager into OkHttpUtils before the request below
        // is built.
        OkHttpUtils.initClient(OkHttpClientManager.getOkHttpClient());
        // The source's headers come first. The User-Agent falls back to "ijkplayer" when none is
        // given.
        getWithHeaders(header).url(sourceUrl).addHeader("User-Agent", TextUtils.isEmpty(userAgent) ? "ijkplayer" : userAgent).build().execute(new FileCallBack(getVideoDirPath(), name) {
            @Override
            public void onError(Call call, Exception e, int id) {
                VideoDownloadController.this.onError(mVideoId, e);
            }

            @Override
            public void onResponse(File response, int id) {
                // The saved playlist is parsed on an AsyncExecutor thread, and only while the
                // download is still preparing.
                AsyncExecutor.create().execute(new AsyncExecutor.RunnableEx() {
                    @Override
                    public void run() throws Exception {
                        // 分析 download 本地的 m3u8 文件
                        if (mDownState == STATE_PREPARE) {
                            // 判断 m3u8 得到的 urls 是否是视频资源地址
                            String nestingUrl = m3u8.getNestingPath(path);// 获取子层 m3u8 的路径，为null，说明目标m3u8文件不是上层文件
                            // A key URI that does not start with http is resolved against this
                            // playlist's URL, the same way segment URLs are.
                            String keyurl = m3u8.findKey(path);
                            System.out.println("KEY_TAG = " + keyurl);
                            System.out.println("KEY_TAG nestingPath = " + nestingUrl);
                            String key = keyurl;
                            if (nestingUrl == null) {
                                if(key != null && !key.startsWith("http"))
                                    key = makeCompleteUrl(sourceUrl, key, tempString);
                                System.out.println("KEY_TAG key = " + key);
                                final String[] urls = m3u8.getVideoUrls(path);// 得到 m3u8 文件的 视频 urls
                                if (urls != null && urls.length != 0) {
                                    // Local paths are built before the URLs are rewritten. Only
                                    // the count of URLs is used for them.
                                    String[] paths = getlocalVideoPaths(urls);
                                    // 将非 http 打头的视频地址，补全成完成的视频 url 地址
                                    for (int i = 0; i < urls.length; i++) {
                                        String videourl = urls[i];
                                        if (!videourl.startsWith("http")) {
                                            videourl = makeCompleteUrl(sourceUrl, videourl, tempString);
                                            urls[i] = videourl;
                                        }
                                    }
                                    final String keyUrl = key;
                                    // The ARRAY download is posted to the main thread first. This
                                    // thread then rewrites the local playlist.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            startDownloadTask(VideoSourceType.ARRAY, urls, userAgent, tempString, header, keyUrl);
                                        }
                                    });
                                    System.out.println("KEY_TAG key = " + getVideoDirPath());
                                    // The local segment paths, the downloaded playlist, the output
                                    // name <videoId>.m3u8 and the key path <dir>/key.key are
                                    // passed to replaceVideoPath.
                                    m3u8.replaceVideoPath(paths, path, mVideoId + ".m3u8", getVideoDirPath() + "/key.key");
                                } else {
                                    VideoDownloadController.this.onError(mVideoId, new Exception("m3u8中的urls为空"));
                                }
                            } else {
                                // Each nested level is resolved and fetched the same way, until a
                                // playlist with segments is reached.
                                if (!nestingUrl.startsWith("http")) {
                                    nestingUrl = makeCompleteUrl(sourceUrl, nestingUrl, tempString);
                                }
                                downloadM3U8File(nestingUrl, userAgent, tempString, header);
                            }
                        }
                    }
                });

            }
        });
    }

    private void clearOldFile() {
        // Compares the quality recorded by VideoInfoWriter in the folder with mQuality, which may
        // already have been changed to the quality in effect.
        VideoInfoWriter infoWriter = new VideoInfoWriter(getVideoDirPath());
        int downQuality = infoWriter.getQuality();
        if (downQuality != mQuality) {
            // at once, not on another thread: a late clear would delete the playlist this download fetches next
            VideoCacheUtil.deleteDirFiles(new File(getVideoDirPath()), false);
        }
    }

    /**
     * Three URLs give <dir>/0.ts, <dir>/1.ts and <dir>/2.ts, matched to the URLs by position.
     */
    private String[] getlocalVideoPaths(String[] urls) {
        String[] paths = new String[urls.length];
        for (int i = 0; i < urls.length; i++) {
            paths[i] = getVideoDirPath() + "/" + i + ".ts";
        }
        return paths;
    }

    public static String makeCompleteUrl(String url1, String url2, String headUrl) {
        String tempUrl = "";
        if (url2.startsWith("//")) {
            tempUrl = (url1.startsWith("https:") ? "https:" : "http:") + url2;
        } else if (url2.startsWith("/")) {
            tempUrl = headUrl + url2;
        } else {
            tempUrl = url1.substring(0, url1.lastIndexOf("/") + 1) + url2;
        }
        return tempUrl;
    }

    /**
     * 正则匹配URL
     *
     * @param url
     * @return 协议加主机（及端口）部分
     */
    public static String getIP(String url) {
        String regex_url = "((http|ftp|https)://)(([a-zA-Z0-9._-]+)|([0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}.[0-9]{1,3}))(([a-zA-Z]{2,6})|(:[0-9]{1,4})?)";
        Pattern p = Pattern.compile(regex_url);//匹配的模式
        Matcher m = p.matcher(url);
        if (m.matches()) {
            return url;
        } else {
            String[] url_arr = url.split(regex_url);
            if (url_arr.length > 1) {
                String url_time = url_arr[1];
                url_time = url.substring(0, url.length() - url_time.length());
                return url_time;
            } else {
                return url_arr[0];
            }
        }
    }

    private boolean checkSourceUrlValid(List<String> sourceUrls) {
        // True for more than one URL, or for exactly one non-empty URL. False for null or an empty
        // list.
        return sourceUrls != null ? (sourceUrls.size() > 1 ? true : (sourceUrls.size() == 1 ? !TextUtils.isEmpty(sourceUrls.get(0)) : false)) : false;
    }

    /**
     * mProgressRunnable is removed here, so the final figures are sent directly before onComplete.
     */
    public void onComplete(int videoId) {
        mDownState = STATE_COMPLETION;
        mHandler.removeCallbacks(mProgressRunnable);
        if (mListener != null) {
            mListener.onProgress(mVideoId, mTotleSize, mCurrentSize, mScale);
            mListener.onComplete(mVideoId);
        }
    }

    /**
     * The background tasks in judgeSourceType and downloadM3U8File call this too, so the
     * listener's onError may run off the main thread.
     */
    public void onError(int videoId, Exception e) {
        mDownState = STATE_ERROR;
        mHandler.removeCallbacks(mProgressRunnable);
        if(mListener != null)
            mListener.onError(mVideoId, e);
    }

    /**
     * Only stores the figures; mProgressRunnable passes them on, so the listener hears at most
     * once per UPDATE_PROGRESS_DELAY.
     */
    public void onProgress(int videoId, long totleSize, long progress, int scale) {
        mTotleSize = totleSize;
        mCurrentSize = progress;
        mScale = scale;
    }

    public void onStart(int videoId) {
        mDownState = STATE_PLAYING;
        if(mListener != null)
            mListener.onStart(mVideoId);
        // The first report comes after 1000 ms, then the runnable repeats on its own delay.
        mHandler.postDelayed(mProgressRunnable, 1000);
    }

    /**
     * Holds the id of the chosen play entry, so the answer can be compared with the controller's
     * current id.
     */
    private class MyOnDownloadSourceResponseListener implements OnHttpResponseListener {
        private int mNewVideoId;

        public MyOnDownloadSourceResponseListener(int videoId) {
            mNewVideoId = videoId;
        }

        @Override
        public void onSucces(Object object, boolean isCache) {
            if (isCache) return;
            // A stop or error while the source was being requested ends the chain here.
            if (mDownState != STATE_PREPARE) {
                return;
            }

            MovieItemSource filmSource = (MovieItemSource) object;

            if (filmSource.s > 0) {
                if (filmSource.getD() != null) {
                    System.out.println("MovieItemSourceD = " + filmSource.toString());
                    boolean b = false;
                    // When the entry's id differs, the controller takes the new id, drops the
                    // cached folder path and tells the listener onInvalid(old, new). The URLs are
                    // then held for resume instead of starting.
                    if (mNewVideoId != mVideoId) {
                        b = true;
                        int orgVideoId = mVideoId;
                        mVideoId = mNewVideoId;
                        mVideoDirPath = null; // the files go to the new id's folder, where the app looks for them
                        if(mListener != null)
                            mListener.onInvalid(orgVideoId, mNewVideoId);
                    }
                    // The onInvalid call above may have stopped the download, so the state is
                    // checked again.
                    if (mDownState != STATE_PREPARE) {
                        return;
                    }
                    List<String> sourceUrls = chooseSourceUrlAndCompTotleSize(filmSource.getD(), mNewVideoId);

                    String userAgent = "";
                    String header = "";
                    // The user agent and headers are optional; if reading them throws, both stay
                    // empty.
                    try {
                        userAgent = filmSource.getD().getPlay_source().getUser_agent();
                        header =  filmSource.getD().getPlay_source().getHeads();
                    } catch (Exception e) {

                    }
                    if (sourceUrls != null && sourceUrls.size() != 0) {
                        // 有ID变化时不自动开始下载，等待 resume
                        if (b) {
                            mWaitingResumeUrls = sourceUrls;
                            mTempUserAgent = userAgent;
                            mTempHeader = header;
                        } else {
                            // A normal start clears any request still held from an earlier id
                            // change.
                            mWaitingResumeUrls = null;
                            mTempUserAgent = "";
                            mTempHeader = "";
                            judgeSourceType(sourceUrls, userAgent,header);
                        }
                    } else {
                        VideoDownloadController.this.onError(mVideoId, new Exception("获取到的资源urls为空"));
                    }
                } else {
                    VideoDownloadController.this.onError(mVideoId, new Exception("获取资源urls出错 ，错误码 : " + filmSource.getS() + "，err_str : " + filmSource.getErr_str()));
                }
            } else {
                VideoDownloadController.this.onError(mVideoId, new Exception("获取资源urls出错 ，错误码 : " + filmSource.getS() + "，err_str : " + filmSource.getErr_str()));
            }
        }

        @Override
        public void onError(String error) {
            VideoDownloadController.this.onError(mVideoId, new Exception("获取资源urls出错，请求报错，error : " + error));
        }

        @Override
        public void onNetDisconnect() {
            VideoDownloadController.this.onError(mVideoId, new Exception("获取资源urls出错，请求报错，netDisconnect"));
        }
    }

    /** A GET with the headers of the JSON object header, when one is given. */
    private static GetBuilder getWithHeaders(String header) {
        GetBuilder builder = OkHttpUtils.get();
        if (!TextUtils.isEmpty(header)) {
            // Each key and value parsed by ParseWebView.toHashMap becomes one request header.
            Map<String, String> headermap = ParseWebView.toHashMap(header);
            for (String key : headermap.keySet()) {
                builder.addHeader(key, headermap.get(key));
            }
        }
        return builder;
    }
}
