// Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media.player), written from its callers. It is a
// decoder, so this is a plain stand-in: no native library and no decoding, nothing is drawn on the surface.
// What it does:
// - setDataSource keeps the source (path, URL, file:// or content:// Uri) and its headers; setOption keeps the
//   options ("user-agent" and "headers" are sent when the source is checked, "start-on-prepared" under
//   OPT_CATEGORY_PLAYER, default 1, starts playback once prepared).
// - prepareAsync checks the source on a worker thread, as a player opens it: a blank source, a missing or
//   unreadable file, an unreachable URL or an HTTP status >= 400 report MEDIA_ERROR_IO (a read timeout
//   MEDIA_ERROR_TIMED_OUT), an empty one MEDIA_ERROR_MALFORMED, a scheme other than http(s)/file/content
//   MEDIA_ERROR_UNSUPPORTED. If the error listener does not handle the error, completion follows (as players do).
//   Otherwise video size DEFAULT_WIDTH x DEFAULT_HEIGHT and "prepared" are reported, all on the main looper.
// - Duration: a stand-in cannot decode, so it is taken from what can be read without decoding: an HLS playlist
//   (sum of #EXTINF; without #EXT-X-ENDLIST it is live: duration 0, no completion), an ffconcat playlist (sum of
//   "duration" lines), an MP4 whose movie header (moov/mvhd) comes first, or for a local file a sidecar file
//   "<file>.duration" holding milliseconds. Anything else
//   gets DEFAULT_DURATION_MS (10 minutes).
// - The position advances with SystemClock.elapsedRealtime() times the speed while started; pause, seekTo
//   (reports seek complete), reset, release and completion at the end of the duration work as on a player.
// - getTcpSpeed() is the read rate (bytes/s) measured while checking the source, 0 once prepared.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer extends AbstractMediaPlayer {

    public static final int IJK_LOG_ERROR = 6;

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    public static final long DEFAULT_DURATION_MS = 10 * 60 * 1000L;
    public static final int DEFAULT_WIDTH = 1280;
    public static final int DEFAULT_HEIGHT = 720;

    private static final int CONNECT_TIMEOUT_MS = 10000;
    /** How much of a source is read to recognise a playlist. */
    private static final int PLAYLIST_READ_LIMIT = 2 * 1024 * 1024;

    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_PREPARED = 3;
    private static final int STATE_STARTED = 4;
    private static final int STATE_PAUSED = 5;
    private static final int STATE_COMPLETED = 6;
    private static final int STATE_ERROR = 7;
    private static final int STATE_END = 8;

    private static int sLogLevel = IJK_LOG_ERROR;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> mOptions = new HashMap<>();

    private int mState = STATE_IDLE;
    /** Bumped by reset/release so a source check still running for an old source is ignored. */
    private int mGeneration;
    private String mDataSource;
    private Context mContext;
    private Map<String, String> mHeaders;

    private long mDuration;
    private int mVideoWidth;
    private int mVideoHeight;
    private long mPositionMs;
    private long mStartedAtMs;
    private float mSpeed = 1f;
    private boolean mStartWhenPrepared;
    private boolean mRenderingStarted;
    private volatile long mTcpSpeed;

    private SurfaceHolder mSurfaceHolder;
    private Surface mSurface;
    private boolean mScreenOnWhilePlaying;
    private float mLeftVolume = 1f;
    private float mRightVolume = 1f;

    private final Runnable mCompletionRunnable = new Runnable() {
        @Override
        public void run() {
            if (mState == STATE_STARTED) {
                mPositionMs = mDuration;
                mState = STATE_COMPLETED;
                updateScreenOn();
                notifyOnCompletion();
            }
        }
    };

    public IjkMediaPlayer() {
    }

    /** There is no native library in this stand-in. */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    /** No native profiler in this stand-in. */
    public static void native_profileBegin(String libName) {
    }

    /**
     * The level is only stored and nothing here logs, unlike ijkplayer, which hands it to its
     * native logger.
     */
    public static void native_setLogLevel(int level) {
        sLogLevel = level;
    }

    /**
     * Options are only kept in a map keyed "category:name", and this stub reads just
     * "start-on-prepared", "headers" and "user-agent"; ijkplayer passes every option to its native
     * player.
     */
    public void setOption(int category, String name, String value) {
        mOptions.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, long value) {
        mOptions.put(category + ":" + name, String.valueOf(value));
    }

    private String getOption(int category, String name) {
        return mOptions.get(category + ":" + name);
    }

    @Override
    public void setDataSource(String path) {
        mDataSource = path;
        mContext = null;
        mHeaders = null;
        mState = STATE_INITIALIZED;
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        mDataSource = uri == null ? null : uri.toString();
        mContext = context;
        mHeaders = headers;
        mState = STATE_INITIALIZED;
    }

    /**
     * The surface is only kept and its holder's keep-screen-on flag driven; no frame is ever drawn
     * on it, unlike ijkplayer, which renders the decoded video there.
     */
    @Override
    public void setDisplay(SurfaceHolder sh) {
        mSurfaceHolder = sh;
        mSurface = sh != null ? sh.getSurface() : null;
        updateScreenOn();
    }

    @Override
    public void setSurface(Surface surface) {
        mSurface = surface;
        mSurfaceHolder = null;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        mScreenOnWhilePlaying = screenOn;
        updateScreenOn();
    }

    private void updateScreenOn() {
        if (mSurfaceHolder != null) {
            mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying && mState == STATE_STARTED);
        }
    }

    /**
     * Volume is stored and never applied, as nothing is played.
     */
    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mLeftVolume = leftVolume;
        mRightVolume = rightVolume;
    }

    /**
     * Speed only rescales the position clock: the position so far is kept, the clock restarts and
     * completion is rescheduled, so 60 s left at speed 2 completes after 30 s. A speed of zero or
     * below is ignored here, while ijkplayer passes the value on to its native player.
     */
    public void setSpeed(float speed) {
        if (speed <= 0) {
            return;
        }
        mPositionMs = getCurrentPosition();
        mStartedAtMs = SystemClock.elapsedRealtime();
        mSpeed = speed;
        scheduleCompletion();
    }

    public long getTcpSpeed() {
        return mTcpSpeed;
    }

    /**
     * Only four keys built from this stub's own state (source, duration in microseconds, the fixed
     * size), not the stream metadata ijkplayer reads from its decoder.
     */
    public Bundle getMediaMeta() {
        Bundle meta = new Bundle();
        meta.putString("source", mDataSource);
        meta.putLong("duration_us", getDuration() * 1000);
        meta.putInt("width", mVideoWidth);
        meta.putInt("height", mVideoHeight);
        return meta;
    }

    @Override
    public void prepareAsync() {
        if (mState == STATE_END) {
            throw new IllegalStateException("prepareAsync after release");
        }
        mState = STATE_PREPARING;
        mStartWhenPrepared = !"0".equals(getOption(OPT_CATEGORY_PLAYER, "start-on-prepared"));
        final int generation = ++mGeneration;
        final String source = mDataSource;
        final Context context = mContext;
        final Map<String, String> headers = requestHeaders();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SourceCheck check = checkSource(source, context, headers);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSourceChecked(generation, check);
                    }
                });
            }
        }, "IjkMediaPlayer-prepare").start();
    }

    private void onSourceChecked(int generation, SourceCheck check) {
        if (generation != mGeneration || mState != STATE_PREPARING) {
            return;
        }
        mTcpSpeed = 0;
        if (check.error != 0) {
            mState = STATE_ERROR;
            if (!notifyOnError(check.error, 0)) {
                notifyOnCompletion();
            }
            return;
        }
        mDuration = check.durationMs;
        // The size is always DEFAULT_WIDTH x DEFAULT_HEIGHT with a square sample aspect, whatever
        // the source holds; ijkplayer reports the decoded stream's size.
        mVideoWidth = DEFAULT_WIDTH;
        mVideoHeight = DEFAULT_HEIGHT;
        mPositionMs = 0;
        mRenderingStarted = false;
        mState = STATE_PREPARED;
        notifyOnVideoSizeChanged(mVideoWidth, mVideoHeight, 1, 1);
        if (generation != mGeneration) {
            return;
        }
        notifyOnPrepared();
        if (generation == mGeneration && mState == STATE_PREPARED && mStartWhenPrepared) {
            start();
        }
    }

    @Override
    public void start() {
        if (mState == STATE_PREPARING) {
            mStartWhenPrepared = true;
            return;
        }
        if (mState == STATE_COMPLETED) {
            mPositionMs = 0;
        } else if (mState != STATE_PREPARED && mState != STATE_PAUSED && mState != STATE_STARTED) {
            return;
        }
        if (mState != STATE_STARTED) {
            mStartedAtMs = SystemClock.elapsedRealtime();
            mState = STATE_STARTED;
            scheduleCompletion();
            updateScreenOn();
        }
        // Rendering start is reported once per prepare, one main-loop pass after the first start,
        // with no frame drawn; ijkplayer reports it when the first video frame is shown.
        if (!mRenderingStarted) {
            mRenderingStarted = true;
            final int generation = mGeneration;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (generation == mGeneration) {
                        notifyOnInfo(MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    }
                }
            });
        }
    }

    @Override
    public void pause() {
        if (mState == STATE_PREPARING) {
            mStartWhenPrepared = false;
        } else if (mState == STATE_STARTED) {
            mPositionMs = getCurrentPosition();
            mState = STATE_PAUSED;
            mMainHandler.removeCallbacks(mCompletionRunnable);
            updateScreenOn();
        }
    }

    @Override
    public void seekTo(long msec) {
        if (mState != STATE_PREPARED && mState != STATE_STARTED && mState != STATE_PAUSED
                && mState != STATE_COMPLETED) {
            return;
        }
        long pos = Math.max(0, msec);
        if (mDuration > 0) {
            pos = Math.min(pos, mDuration);
        }
        mPositionMs = pos;
        mStartedAtMs = SystemClock.elapsedRealtime();
        if (mState == STATE_COMPLETED) {
            mState = STATE_PAUSED;
        }
        scheduleCompletion();
        final int generation = mGeneration;
        // Seek complete follows on the next main-loop pass, since no stream is read and the
        // position is already set; ijkplayer reports it once its native seek is done.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (generation == mGeneration) {
                    notifyOnSeekComplete();
                }
            }
        });
    }

    private void scheduleCompletion() {
        mMainHandler.removeCallbacks(mCompletionRunnable);
        if (mState == STATE_STARTED && mDuration > 0) {
            long left = Math.max(0, mDuration - getCurrentPosition());
            mMainHandler.postDelayed(mCompletionRunnable, (long) Math.ceil(left / mSpeed));
        }
    }

    @Override
    public boolean isPlaying() {
        return mState == STATE_STARTED;
    }

    @Override
    public long getCurrentPosition() {
        if (mState == STATE_STARTED) {
            long pos = mPositionMs + (long) ((SystemClock.elapsedRealtime() - mStartedAtMs) * mSpeed);
            return mDuration > 0 ? Math.min(pos, mDuration) : pos;
        }
        if (mState == STATE_PREPARED || mState == STATE_PAUSED || mState == STATE_COMPLETED) {
            return mPositionMs;
        }
        return 0;
    }

    @Override
    public long getDuration() {
        return mState >= STATE_PREPARED && mState <= STATE_COMPLETED ? mDuration : 0;
    }

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    @Override
    public void reset() {
        mGeneration++;
        mMainHandler.removeCallbacks(mCompletionRunnable);
        mState = STATE_IDLE;
        mDataSource = null;
        mContext = null;
        mHeaders = null;
        mDuration = 0;
        mVideoWidth = 0;
        mVideoHeight = 0;
        mPositionMs = 0;
        mTcpSpeed = 0;
        mStartWhenPrepared = false;
        updateScreenOn();
    }

    @Override
    public void release() {
        reset();
        mState = STATE_END;
        mSurface = null;
        mSurfaceHolder = null;
        resetListeners();
    }

    /** The headers sent when the source is checked: "headers" option lines, the Uri's headers, "user-agent". */
    private Map<String, String> requestHeaders() {
        Map<String, String> headers = new HashMap<>();
        String lines = getOption(OPT_CATEGORY_FORMAT, "headers");
        if (!TextUtils.isEmpty(lines)) {
            for (String line : lines.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
        }
        if (mHeaders != null) {
            headers.putAll(mHeaders);
        }
        String userAgent = getOption(OPT_CATEGORY_FORMAT, "user-agent");
        if (!TextUtils.isEmpty(userAgent)) {
            headers.put("User-Agent", userAgent);
        }
        return headers;
    }

    private static final class SourceCheck {
        int error;
        long durationMs = DEFAULT_DURATION_MS;
    }

    /** Opens the source as a player would (on a worker thread) and reads what can be known without decoding. */
    private SourceCheck checkSource(String source, Context context, Map<String, String> headers) {
        SourceCheck check = new SourceCheck();
        if (TextUtils.isEmpty(source) || source.trim().isEmpty()) {
            check.error = MEDIA_ERROR_IO;
            return check;
        }
        Uri uri = Uri.parse(source);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        InputStream in = null;
        HttpURLConnection connection = null;
        try {
            if (scheme.isEmpty() || scheme.equals("file")) {
                File file = new File(scheme.isEmpty() ? source : uri.getPath());
                if (!file.isFile() || !file.canRead()) {
                    check.error = MEDIA_ERROR_IO;
                    return check;
                }
                long sidecar = readSidecarDuration(file);
                in = new FileInputStream(file);
                readContent(in, check);
                if (sidecar > 0 && check.error == 0) {
                    check.durationMs = sidecar;
                }
            } else if (scheme.equals("http") || scheme.equals("https")) {
                connection = (HttpURLConnection) new URL(source).openConnection();
                connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
                connection.setReadTimeout(CONNECT_TIMEOUT_MS);
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    connection.setRequestProperty(h.getKey(), h.getValue());
                }
                if (connection.getResponseCode() >= 400) {
                    check.error = MEDIA_ERROR_IO;
                    return check;
                }
                in = connection.getInputStream();
                readContent(in, check);
            } else if (scheme.equals("content") || scheme.equals("android.resource")) {
                if (context == null) {
                    check.error = MEDIA_ERROR_IO;
                    return check;
                }
                in = context.getContentResolver().openInputStream(uri);
                if (in == null) {
                    check.error = MEDIA_ERROR_IO;
                    return check;
                }
                readContent(in, check);
            } else {
                check.error = MEDIA_ERROR_UNSUPPORTED;
            }
        } catch (SocketTimeoutException e) {
            check.error = MEDIA_ERROR_TIMED_OUT;
        } catch (IOException | RuntimeException e) {
            check.error = MEDIA_ERROR_IO;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return check;
    }

    /** Milliseconds from "<file>.duration", or 0. */
    private static long readSidecarDuration(File file) {
        File sidecar = new File(file.getPath() + ".duration");
        if (!sidecar.isFile()) {
            return 0;
        }
        try (InputStream in = new FileInputStream(sidecar)) {
            byte[] buf = new byte[64];
            int n = in.read(buf);
            return n > 0 ? Long.parseLong(new String(buf, 0, n, StandardCharsets.US_ASCII).trim()) : 0;
        } catch (IOException | NumberFormatException e) {
            return 0;
        }
    }

    /** Reads the start of the content: empty is malformed; a playlist is read whole to sum its durations. */
    private void readContent(InputStream in, SourceCheck check) throws IOException {
        long began = SystemClock.elapsedRealtime();
        byte[] buf = new byte[8192];
        int n = in.read(buf);
        if (n <= 0) {
            check.error = MEDIA_ERROR_MALFORMED;
            return;
        }
        String head = new String(buf, 0, n, StandardCharsets.UTF_8);
        boolean hls = head.startsWith("#EXTM3U") || head.startsWith("\uFEFF#EXTM3U");
        boolean ffconcat = head.startsWith("ffconcat");
        long total = n;
        if (hls || ffconcat) {
            StringBuilder text = new StringBuilder(head);
            while (total < PLAYLIST_READ_LIMIT && (n = in.read(buf)) > 0) {
                text.append(new String(buf, 0, n, StandardCharsets.UTF_8));
                total += n;
            }
            long ms = hls ? hlsDuration(text.toString()) : ffconcatDuration(text.toString());
            if (ms >= 0) {
                check.durationMs = ms;
            }
        } else {
            long ms = mp4Duration(buf, n);
            if (ms >= 0) {
                check.durationMs = ms;
            }
        }
        long elapsed = SystemClock.elapsedRealtime() - began;
        mTcpSpeed = elapsed > 0 ? total * 1000 / elapsed : total;
    }

    /** The length an MP4's movie header (moov/mvhd, when it comes first) gives; -1 when there is none. */
    private static long mp4Duration(byte[] b, int n) {
        // Only the bytes of the first read are searched, at most 8192, so a movie header placed
        // after the media data is never found and the default duration stays, whereas a real
        // player finds it anywhere in the file.
        java.nio.ByteBuffer in = java.nio.ByteBuffer.wrap(b, 0, n);
        int end = n;
        while (in.position() + 8 <= end) {
            int at = in.position();
            long size = in.getInt() & 0xffffffffL;
            String type = new String(b, at + 4, 4, StandardCharsets.US_ASCII);
            in.position(at + 8);
            if (type.equals("moov")) {
                end = (int) Math.min(n, at + size);
                continue; // into its boxes
            }
            if (type.equals("mvhd")) {
                if (at + 32 + 8 > n) return -1;
                int version = b[at + 8];
                in.position(at + 12 + (version == 1 ? 16 : 8));
                long timescale = in.getInt() & 0xffffffffL;
                long duration = version == 1 ? in.getLong() : in.getInt() & 0xffffffffL;
                return timescale > 0 ? duration * 1000 / timescale : -1;
            }
            if (size < 8 || at + size > end) return -1;
            in.position((int) (at + size));
        }
        return -1;
    }

    /** Sum of #EXTINF; 0 for a live list (no #EXT-X-ENDLIST); -1 for a list without segments (master list). */
    private static long hlsDuration(String text) {
        double seconds = 0;
        boolean segments = false;
        for (String line : text.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                String value = line.substring(8);
                int comma = value.indexOf(',');
                seconds += parseSeconds(comma >= 0 ? value.substring(0, comma) : value);
                segments = true;
            }
        }
        if (!segments) {
            return -1;
        }
        return text.contains("#EXT-X-ENDLIST") ? Math.round(seconds * 1000) : 0;
    }

    /** Sum of the "duration" lines; -1 when there are none. */
    private static long ffconcatDuration(String text) {
        double seconds = 0;
        boolean any = false;
        for (String line : text.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("duration ")) {
                seconds += parseSeconds(line.substring(9));
                any = true;
            }
        }
        return any ? Math.round(seconds * 1000) : -1;
    }

    private static double parseSeconds(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
