package com.bt.rikyou.overlappingdisappear;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of a SurfaceView that Robolectric leaves out: the surface is created on attach
 * and destroyed on detach, and lockCanvas hands out a canvas on a bitmap of the view's size, one
 * frame each time the test asks for one.
 */
@Implements(SurfaceView.class)
public class ShadowFrameSurfaceView extends ShadowSurfaceView {
    private final Semaphore asked = new Semaphore(0);
    private final Semaphore drawn = new Semaphore(0);
    private volatile boolean destroyed;
    private Bitmap bitmap;

    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        @Override
        public Canvas lockCanvas() {
            asked.acquireUninterruptibly();
            if (destroyed) {
                return null;
            }
            bitmap = Bitmap.createBitmap(Math.max(1, realView.getWidth()), Math.max(1, realView.getHeight()),
                    Bitmap.Config.ARGB_8888);
            return new Canvas(bitmap);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            drawn.release();
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
    }

    @Implementation
    protected void onDetachedFromWindow() {
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        destroyed = true;
        asked.release();
    }

    /** Lets the render thread draw one frame, waits for it and returns it. */
    public Bitmap frame() throws InterruptedException {
        asked.release();
        if (!drawn.tryAcquire(5, TimeUnit.SECONDS)) {
            throw new AssertionError("no frame drawn");
        }
        return bitmap;
    }
}
