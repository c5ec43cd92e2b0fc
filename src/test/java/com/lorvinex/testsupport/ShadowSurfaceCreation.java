package com.lorvinex.testsupport;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;

/**
 * The window system's part of a SurfaceView, registered for every Robolectric run in robolectric.properties.
 * Robolectric's SurfaceView never gets a surface, so its holder's callbacks are never called; here, as the system
 * does, the surface is created (surfaceCreated, then surfaceChanged with the view's size) once the view is attached
 * and visible, and destroyed (surfaceDestroyed) when it is hidden or detached.
 */
@Implements(SurfaceView.class)
public class ShadowSurfaceCreation extends ShadowSurfaceView {

    @RealObject
    private SurfaceView realView;
    private boolean attached;
    private boolean created;

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        update();
    }

    @Implementation
    protected void onDetachedFromWindow() {
        attached = false;
        update();
        reflector(SurfaceViewReflector.class, realView).onDetachedFromWindow();
    }

    @Implementation
    protected void setVisibility(int visibility) {
        reflector(SurfaceViewReflector.class, realView).setVisibility(visibility);
        update();
    }

    private void update() {
        boolean shown = attached && realView.getVisibility() == View.VISIBLE;
        if (shown == created) return;
        created = shown;
        FakeSurfaceHolder holder = getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            if (shown) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, PixelFormat.RGBX_8888, realView.getWidth(), realView.getHeight());
            } else {
                callback.surfaceDestroyed(holder);
            }
        }
    }

    @ForType(SurfaceView.class)
    interface SurfaceViewReflector {
        @Direct
        void setVisibility(int visibility);

        @Direct
        void onDetachedFromWindow();
    }
}
