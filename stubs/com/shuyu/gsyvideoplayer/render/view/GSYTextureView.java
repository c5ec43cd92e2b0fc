// Stand-in for GSYVideoPlayer's GSYTextureView (com.shuyu.gsyvideoplayer.render.view), written from its callers.
// A render surface, so a plain stand-in: a TextureView that hands a Surface made from its SurfaceTexture to its
// IGSYSurfaceListener (available / size changed / destroyed / updated), measures itself with MeasureHelper, and
// saveFrame writes the view's current picture to a file (JPEG for .jpg/.jpeg names, PNG otherwise; full size when
// "high", half size otherwise). Without hardware rendering (no SurfaceTexture yet) the frame is the view drawn in
// software, which for a TextureView is blank. Making GIFs is not here: GSYVideoGifSaveListener is only the callback.
package com.shuyu.gsyvideoplayer.render.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.shuyu.gsyvideoplayer.listener.GSYVideoShotSaveListener;
import com.shuyu.gsyvideoplayer.render.view.listener.IGSYSurfaceListener;
import com.shuyu.gsyvideoplayer.utils.MeasureHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GSYTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    private IGSYSurfaceListener mSurfaceListener;
    private MeasureHelper mMeasureHelper = new MeasureHelper(null);
    private Surface mSurface;

    public GSYTextureView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public GSYTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    /**
     * Removes every child of parent and adds a new GSYTextureView in its centre, filling it, rotated by rotate
     * degrees.
     */
    public static GSYTextureView addTextureView(Context context, ViewGroup parent, int rotate,
                                                IGSYSurfaceListener surfaceListener,
                                                MeasureHelper.MeasureFormVideoParamsListener videoParamsListener) {
        parent.removeAllViews();
        GSYTextureView view = new GSYTextureView(context);
        view.mSurfaceListener = surfaceListener;
        view.mMeasureHelper = new MeasureHelper(videoParamsListener);
        view.setRotation(rotate);
        ViewGroup.LayoutParams params;
        if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            params = lp;
        } else if (parent instanceof FrameLayout) {
            params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        } else {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        parent.addView(view, params);
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mMeasureHelper.prepareMeasure(widthMeasureSpec, heightMeasureSpec, (int) getRotation());
        setMeasuredDimension(mMeasureHelper.getMeasuredWidth(), mMeasureHelper.getMeasuredHeight());
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        if (mSurfaceListener != null) {
            mSurfaceListener.onSurfaceAvailable(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        if (mSurfaceListener != null) {
            mSurfaceListener.onSurfaceSizeChanged(mSurface, width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        boolean release = mSurfaceListener == null || mSurfaceListener.onSurfaceDestroyed(mSurface);
        if (release && mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        return release;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        if (mSurfaceListener != null) {
            mSurfaceListener.onSurfaceUpdated(mSurface);
        }
    }

    /** Writes the current picture of the view to file and reports the result to listener (on this thread). */
    public void saveFrame(File file, boolean high, GSYVideoShotSaveListener listener) {
        boolean ok = false;
        int width = Math.max(1, high ? getWidth() : getWidth() / 2);
        int height = Math.max(1, high ? getHeight() : getHeight() / 2);
        Bitmap bitmap = isAvailable() ? getBitmap(width, height) : null;
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            if (!high && getWidth() > 0 && getHeight() > 0) {
                canvas.scale(width / (float) getWidth(), height / (float) getHeight());
            }
            draw(canvas);
        }
        String name = file.getName().toLowerCase();
        Bitmap.CompressFormat format = name.endsWith(".jpg") || name.endsWith(".jpeg")
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            ok = bitmap.compress(format, high ? 100 : 80, out);
        } catch (IOException e) {
            ok = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    ok = false;
                }
            }
        }
        if (listener != null) {
            listener.result(ok, file);
        }
    }
}
