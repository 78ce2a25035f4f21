/*
 * Paces rendering of a GLSurfaceView to display vsync from its own looper thread. The constructor
 * switches the view to on-demand rendering. run installs a Handler and registers this object with
 * the Choreographer of this thread. Each doFrame re-registers itself and asks the view to render.
 * pauseRendering and resumeRendering post their work through m_handler because a Choreographer
 * belongs to the thread that obtained it, so run must have created the handler before either is
 * called.
 */
package com.selnedor.game;

import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Choreographer;

public class ChoreographerThread extends Thread implements Choreographer.FrameCallback {
    private static final String TAG = "ChoreographerThread";

    private volatile boolean m_do_frame = true;
    private volatile Handler m_handler = null;

    private GLSurfaceView m_surface_view = null;

    public ChoreographerThread(GLSurfaceView surface_view)
    {
        m_surface_view = surface_view;
        m_surface_view.setWillNotDraw(true);
        // With RENDERMODE_WHEN_DIRTY the GL thread draws only when requestRender is called, which
        // doFrame does once per vsync.
        m_surface_view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public static boolean isAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    @Override
    public void run() {
        Looper.prepare();
        m_handler = new Handler() {
            @Override
            public void handleMessage(Message m) {
                shutdown();
            }
        };

        Choreographer.getInstance().postFrameCallback(this);
        Looper.loop();
        Choreographer.getInstance().removeFrameCallback(this);
    }

    public void shutdown() {
        m_do_frame = false;
        Looper.myLooper().quit();
    }

    // Called from the UI thread; posted to this thread, whose Choreographer holds the callback.
    public void pauseRendering() {
        m_handler.post(new Runnable() {
            public void run() {
                m_do_frame = false;
                Choreographer.getInstance().removeFrameCallback(ChoreographerThread.this);
            }
        });
    }

    public void resumeRendering() {
        m_handler.post(new Runnable() {
            public void run() {
                m_do_frame = true;
                Choreographer.getInstance().postFrameCallback(ChoreographerThread.this);
            }
        });
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if(m_do_frame) {
            // A frame callback fires only once, so it is re-posted every frame; clearing
            // m_do_frame breaks this chain.
            Choreographer.getInstance().postFrameCallback(this);
            onVSyncCallback(frameTimeNanos);
        }
    }

    private void onVSyncCallback(long frameTimeNanos) {
        if(m_surface_view != null)
            m_surface_view.requestRender();
    }
}
