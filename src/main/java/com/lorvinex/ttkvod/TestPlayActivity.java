/*
 * Test screen that plays one HLS stream through an IjkExo2MediaPlayer drawn onto a GSYTextureView,
 * logging player info and errors. initView wires the listeners, sets the data source and starts
 * asynchronous preparation. The surface is attached when the texture becomes available and
 * onPrepared starts playback, so these two steps can arrive in either order. onDestroy releases
 * the player.
 */
package com.lorvinex.ttkvod;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;

import com.qpstv.app.R;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.render.view.GSYTextureView;

import tv.danmaku.ijk.media.exo2.IjkExo2MediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class TestPlayActivity extends BaseActivity{
    GSYTextureView gsyTextTureView;

    IjkExo2MediaPlayer ijkExo2MediaPlayer;

    /**
     * Wraps the view's SurfaceTexture; it is released and cleared when the texture is destroyed.
     */
    Surface mSurface;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_test_play;
    }

    @Override
    protected void initialize() {

    }

    @Override
    protected void initView() {
        GSYVideoManager.instance().setVideoType(this, 2);

        gsyTextTureView = (GSYTextureView) findViewById(R.id.gsyTextTureView);
         // Keeps the display on while this view is shown, so the screen timeout does not interrupt
         // playback.
         gsyTextTureView.setKeepScreenOn(true);

        ijkExo2MediaPlayer = new IjkExo2MediaPlayer(this);

        // This listener and the error listener both return false, reporting the event as not
        // handled after logging it.
        ijkExo2MediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                debugError("ijkExo2MediaPlayer onInfo what = "+what);
                debugError("ijkExo2MediaPlayer onInfo extra = "+extra);
                return false;
            }
        });

        ijkExo2MediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                debugError("ijkExo2MediaPlayer onPrepared");
                // Playback starts as soon as preparation ends, even if no surface has been
                // attached yet.
                ijkExo2MediaPlayer.start();
            }
        });
        ijkExo2MediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                debugError("ijkExo2MediaPlayer onError what = "+what);
                debugError("ijkExo2MediaPlayer onError extra = "+extra);
                return false;
            }
        });
        ijkExo2MediaPlayer.setDataSource("http://media.example/20180827/ays0TAut/index.m3u8");

        gsyTextTureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
                mSurface = new Surface(surfaceTexture);
                ijkExo2MediaPlayer.setSurface(mSurface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // Returning true lets the view release the SurfaceTexture itself.
                ijkExo2MediaPlayer.setSurface(null);
                // The player is detached above first, so it stops drawing to the surface before
                // that surface is released.
                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

            }
        });

        // Asynchronous, so initView returns at once and onPrepared fires later.
        ijkExo2MediaPlayer.prepareAsync();
    }


    @Override
    protected void onDestroy() {
        // Released before super.onDestroy so the player's resources are freed as the screen
        // closes.
        ijkExo2MediaPlayer.release();
        super.onDestroy();
    }
}
