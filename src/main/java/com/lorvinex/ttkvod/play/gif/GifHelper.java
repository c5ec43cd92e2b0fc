package com.lorvinex.ttkvod.play.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.shuyu.gsyvideoplayer.listener.GSYVideoGifSaveListener;
import com.shuyu.gsyvideoplayer.listener.GSYVideoShotSaveListener;
import com.shuyu.gsyvideoplayer.render.view.GSYTextureView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Screenshots and short GIFs of the video render surface.
 * A GIF is recorded by saving a reduced frame of the surface every frequencyTime ms into a work
 * folder (startGif); stopGif then builds the GIF from those frames on a worker thread and reports
 * progress and the result to the listener on that thread.
 */
public class GifHelper {

    private final GSYVideoGifSaveListener gifSaveListener;
    /** Display time of each GIF frame in ms; 0 plays the frames at the speed they were taken. */
    private final int delay;
    /** Frames are read back at 1/inSampleSize of their size. */
    private final int inSampleSize;
    /** The GIF is 1/scaleSize of the frames read back. */
    private final int scaleSize;
    /** Time between two frames taken, in ms. */
    private final int frequencyTime;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<File> frames = new ArrayList<>();
    private GSYTextureView showView;
    private File framesDir;
    private boolean recording;
    private volatile boolean cancelled;
    /** The encoder thread of the last stopGif and the frames it reads; cleared by cancel. */
    private volatile Thread encoderThread;
    private List<File> encoderFrames;

    public GifHelper(GSYVideoGifSaveListener gifSaveListener, int delay, int inSampleSize, int scaleSize,
                     int frequencyTime) {
        this.gifSaveListener = gifSaveListener;
        this.delay = delay;
        this.inSampleSize = Math.max(1, inSampleSize);
        this.scaleSize = Math.max(1, scaleSize);
        this.frequencyTime = Math.max(1, frequencyTime);
    }

    public void setShowView(GSYTextureView showView) {
        this.showView = showView;
    }

    /**
     * Saves the current frame of the surface to file (full size when high).
     */
    public void saveFrame(File file, boolean high, GSYVideoShotSaveListener listener) {
        if (showView == null) {
            listener.result(false, file);
            return;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        showView.saveFrame(file, high, listener);
    }

    /**
     * Starts taking frames into tmpDir.
     */
    public void startGif(File tmpDir) {
        cancel();
        cancelled = false;
        framesDir = tmpDir;
        if (!framesDir.exists()) {
            framesDir.mkdirs();
        }
        recording = true;
        handler.post(takeFrame);
    }

    private final Runnable takeFrame = new Runnable() {
        @Override
        public void run() {
            if (!recording || showView == null) {
                return;
            }
            File file = new File(framesDir, "GSY-frame-" + frames.size() + ".jpg");
            showView.saveFrame(file, false, new GSYVideoShotSaveListener() {
                @Override
                public void result(boolean success, File file) {
                    if (success && recording) {
                        frames.add(file);
                    }
                }
            });
            handler.postDelayed(this, frequencyTime);
        }
    };

    /**
     * Stops taking frames and builds the GIF file out of them.
     */
    public void stopGif(final File out) {
        recording = false;
        handler.removeCallbacks(takeFrame);
        final List<File> taken = new ArrayList<>(frames);
        frames.clear();
        if (taken.isEmpty()) {
            gifSaveListener.result(false, out);
            return;
        }
        Thread thread = new Thread("gif-encoder") {
            @Override
            public void run() {
                boolean success = encode(taken, out);
                if (cancelled || this != encoderThread) {
                    out.delete();
                    return;
                }
                for (File frame : taken) {
                    frame.delete();
                }
                gifSaveListener.result(success, out);
            }
        };
        encoderThread = thread;
        encoderFrames = taken;
        thread.start();
    }

    private boolean encode(List<File> taken, File out) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        GifEncoder encoder = null;
        try {
            int total = taken.size();
            for (int i = 0; i < total; i++) {
                if (cancelled || Thread.currentThread() != encoderThread) {
                    if (encoder != null) {
                        encoder.abort();
                    }
                    return false;
                }
                Bitmap bitmap = BitmapFactory.decodeFile(taken.get(i).getAbsolutePath(), options);
                if (bitmap == null) {
                    continue;
                }
                if (encoder == null) {
                    int width = Math.max(1, bitmap.getWidth() / scaleSize);
                    int height = Math.max(1, bitmap.getHeight() / scaleSize);
                    File dir = out.getParentFile();
                    if (dir != null && !dir.exists()) {
                        dir.mkdirs();
                    }
                    encoder = new GifEncoder(out, width, height, delay > 0 ? delay : frequencyTime);
                }
                encoder.addFrame(bitmap);
                bitmap.recycle();
                gifSaveListener.process(i + 1, total);
            }
            if (encoder == null) {
                return false;
            }
            encoder.finish();
            return true;
        } catch (Exception e) {
            if (encoder != null) {
                encoder.abort();
            }
            out.delete();
            return false;
        }
    }

    /**
     * Stops a recording and drops its frames; a GIF being built is dropped too.
     */
    public void cancel() {
        recording = false;
        cancelled = true;
        encoderThread = null;
        handler.removeCallbacks(takeFrame);
        if (encoderFrames != null) {
            for (File frame : encoderFrames) {
                frame.delete();
            }
            encoderFrames = null;
        }
        for (File frame : frames) {
            frame.delete();
        }
        frames.clear();
    }
}
