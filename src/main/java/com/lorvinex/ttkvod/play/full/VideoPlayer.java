/*
 * Holds the state of a single playback: the current IMediaPlayer, its paths, video size, buffer
 * percent, target state, cover-loading settings and VideoInfo. The player's life runs through
 * changeTo to adopt a new instance, hold to detach its listeners and display while keeping it, and
 * destroyPlayer to reset and release it. A single OnShouldStopListener lets the page that starts a
 * video stop the one playing before it. executeInit starts a VitamioInitializer, and its callbacks
 * pass through OnPlayerInitFinishListener, which records the outcome in cVitamioInitState before
 * forwarding it.
 */
package com.lorvinex.ttkvod.play.full;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class VideoPlayer {
  /**
   * Values for cVitamioInitState, which starts at INIT_UNDONE and is set only by
   * OnPlayerInitFinishListener.
   */
  public static final int INIT_UNDONE = 0x1;
  public static final int INIT_SUCCESS = 0x2;
  public static final int INIT_FAIL = 0x3;

  private static final String TAG = "Carter";
  //当前播放视频的Url路径
  private String[] cVideoPaths;
  //当前的播放器
  private IMediaPlayer cMediaPlayer;
  //播放目标状态
  private int cTargetState;
  //播放视频的宽高
  private int cWidth, cHeight;

  //视频预览图
  private ImageLoader cImageLoader;
  private DisplayImageOptions cOptions;
  private String cCoverUrl;//视频封面url

  //视频缓冲的进度
  private int cBufferPercent;

  //是否自动从零重新播放视频，默认为false
  private boolean cLoop;

  //Vitamio框架的初始化进度
  private int cVitamioInitState = INIT_UNDONE;

  //视频播放实体类
  private VideoInfo cVideoInfo;

  public boolean isLoop() {
    return cLoop;
  }

  public void setIsLoop(boolean isLoop) {
    this.cLoop = isLoop;
  }

  /**
   * 设置缓冲进度
   */
  public void setBufferPercent(int bufferPercent) {
    cBufferPercent = bufferPercent;
  }

  /**
   * 获取缓冲进度
   */
  public int getBufferPercent() {
    return cBufferPercent;
  }

  /**
   * 设置目标状态
   */
  public void setTargetState(int targetState) {
    cTargetState = targetState;
  }

  /**
   * 获取目标状态
   */
  public int getTargetState() {
    return cTargetState;
  }

  /**
   * destroyPlayer sets these back to 0, but changeTo leaves them in place.
   */
  public void setVideoSize(int width, int height) {
    cWidth = width;
    cHeight = height;
  }

  /**
   * 播放视频的宽度
   */
  public int getWidth() {
    return cWidth;
  }

  /**
   * 播放视频的高度
   */
  public int getHeight() {
    return cHeight;
  }

  /**
   * 转换到新创建的播放器，并释放旧的播放器
   */
  public void changeTo(IMediaPlayer mp) {
    // The first player is adopted directly; passing the current instance again does nothing, so it
    // is not released.
    if (cMediaPlayer == null) {
      cMediaPlayer = mp;
    } else if (cMediaPlayer != mp) {

      // The old player is reset and then released before the new one takes its place; the paths
      // and size stay as they were.
      cMediaPlayer.reset();

      cMediaPlayer.release();
      cMediaPlayer = null;
      cMediaPlayer = mp;
    }
  }

  /**
   * 获取当前的播放器
   */
  public IMediaPlayer getPlayer() {
    return cMediaPlayer;
  }

  /**
   * 解除播放器的监听和显示，保留播放器
   */
  public void hold() {
    // The listeners and display are cleared, but the player stays referenced and is not reset, so
    // getPlayer still returns it.
    if (cMediaPlayer != null) {
      cMediaPlayer.setOnVideoSizeChangedListener(null);
      cMediaPlayer.setOnCompletionListener(null);
      cMediaPlayer.setOnErrorListener(null);
      cMediaPlayer.setOnInfoListener(null);
      cMediaPlayer.setOnBufferingUpdateListener(null);
      cMediaPlayer.setDisplay(null);
    }
  }

  /**
   * 判断播放器是否存在
   */
  public boolean isPlayerNotNull() {
    return cMediaPlayer != null;
  }

  /**
   * 判断播放器是否不存在
   */
  public boolean isPlayerNull() {
    return cMediaPlayer == null;
  }

  /**
   * 若路径与当前播放的视频一致，则销毁播放器
   */
  public void destroyPlayer(String[] videoPath) {
    // Destroys only when the given paths match the current ones element by element; a null array
    // never matches.
    if (cMediaPlayer != null && videoPath != null && compareStringArray(videoPath, cVideoPaths)) {
      destroyPlayer();
    }
  }

  /**
   * 销毁播放器
   */
  public void destroyPlayer() {
    if (cMediaPlayer != null) {
      cMediaPlayer.reset();
      cMediaPlayer.release();
      cMediaPlayer = null;

      // Only the size is cleared; the paths, cover settings and VideoInfo survive.
      cWidth = 0;
      cHeight = 0;
    }
  }

  /**
   * 判断是否为当前播放视频的url路径
   */
  public boolean isCurrentVideoPath(String[] urlPath) {
    return compareStringArray(urlPath, cVideoPaths);
  }

  /**
   * 比较两个String数组的内容是否相同
   */
  public boolean compareStringArray(String[] o1, String[] o2) {
    // Two null arrays also return false; ["a","b"] against ["a","b"] gives true, and ["a"] against
    // ["a","b"] fails on length.
    boolean equal = false;
    //判断是否为空
    if (o1 == null || o2 == null) return equal;
    //判断大小
    if (o1.length != o2.length) return equal;

    for (int i = 0; i < o1.length; i++) {
      if (!o1[i].equals(o2[i])) return false;
    }
    return true;
  }

  /**
   * 设置视频的播放路径
   */
  public void setVideoPath(String[] videoPaths) {
    this.cVideoPaths = videoPaths;
  }

  /**
   * 获取视频的播放路径
   */
  public String[] getVideoPaths() {
    return cVideoPaths;
  }

  /**
   * 设置视频封面图
   */
  public void setCoverLoader(ImageLoader imageLoader, DisplayImageOptions options, String coverUrl) {
    cImageLoader = imageLoader;
    this.cOptions = options;
    this.cCoverUrl = coverUrl;
  }

  /**
   * 获取视频封面图url路径
   */
  public String getCoverUrl() {
    return cCoverUrl;
  }

  /**
   * 获取ImageLoader
   */
  public ImageLoader getImageLoader() {
    return cImageLoader;
  }

  /**
   * 获取ImageLoader参数
   */
  public DisplayImageOptions getDisplayImageOptions() { return cOptions; }

  private OnShouldStopListener cOnShouldStopListener;

  /**
   * 停止上一个视频并替换监听，返回之前是否已有监听
   */
  public boolean changeOnShouldStopListener(OnShouldStopListener onShouldStopListener) {
    // Read before stopPrevVideo, because stopPrevVideo sets the field to null.
    boolean hasListener = cOnShouldStopListener != null;

    stopPrevVideo();
    cOnShouldStopListener = onShouldStopListener;
    return hasListener;
  }

  public void clearOnShouldStopListener(OnShouldStopListener onShouldStopListener) {
    // Compares by identity, so only the listener that is registered can remove itself, and a newer
    // listener stays in place.
    if (cOnShouldStopListener != null && cOnShouldStopListener == onShouldStopListener) {
      cOnShouldStopListener = null;
    }
  }

  /**
   * 设置播放视频的参数信息
   */
  public void setVideoInfo(VideoInfo vi) {
    cVideoInfo = vi;
  }

  /**
   * 获取播放视频的参数信息
   */
  public VideoInfo getVideoInfo() {
    return cVideoInfo;
  }

  /**
   * 停止上一个页面的视频播放
   */
  public void stopPrevVideo() {
    // The listener fires once and is then cleared, so a second call does nothing.
    if (cOnShouldStopListener != null) {
      cOnShouldStopListener.onShouldStop();
      cOnShouldStopListener = null;
    }
  }

  /**
   * 获取初始化状态，始终视为已初始化成功
   */
  public int checkInitState(Context mContext) {
    // Ignores the context and does not read cVitamioInitState.
    return VideoPlayer.INIT_SUCCESS;
  }

  /**
   * 启动初始化方法
   */
  public void executeInit(Context mContext, OnInitFinishListener onInitFinishListener) {
    // Each call starts a new AsyncTask, and the caller's listener is wrapped so that the result is
    // recorded here first.
    new VitamioInitializer(mContext, new OnPlayerInitFinishListener(onInitFinishListener)).execute();
  }

  public interface OnShouldStopListener {
    void onShouldStop();
  }

  /**
   * Inner (non-static) class, so it can write the outer cVitamioInitState.
   */
  private class OnPlayerInitFinishListener implements OnInitFinishListener {

    private OnInitFinishListener onInitFinishListener;

    public OnPlayerInitFinishListener(OnInitFinishListener onInitFinishListener) {
      this.onInitFinishListener = onInitFinishListener;
    }

    @Override
    public void onInitStart() {
      onInitFinishListener.onInitStart();
    }

    @Override
    public void onInitFail() {
      // The state is set before the caller is told, so code in the caller's callback already sees
      // the new value.
      cVitamioInitState = INIT_FAIL;
      onInitFinishListener.onInitFail();
    }

    @Override
    public void onInitFinish() {
      cVitamioInitState = INIT_SUCCESS;
      onInitFinishListener.onInitFinish();
    }
  }
}
