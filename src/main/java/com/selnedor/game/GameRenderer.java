/*
 * Hands every onDrawFrame to the injected IFramePainter and caches the surface size from
 * onSurfaceChanged for getWidth and getHeight, which return 0 until the first size change.
 */
package com.selnedor.game;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer
{
    public GameRenderer(Activity activity, IFramePainter painter) {
        m_activity = activity;
        m_painter = painter;
    }

    public void step() {}

    // note: GLSurfaceView.Renderer overrides.

    @Override
    public void onDrawFrame(GL10 gl) {
        m_painter.drawFrame();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        m_width = width;
        m_height = height;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // This callback runs on the GL thread, so that thread keeps maximum Java priority from
        // then on.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
    }

    // note: helpers.

    public int getWidth() {
       return m_width;
    }
    public int getHeight() {
       return m_height;
    }

    protected Activity  m_activity = null;
    private int         m_width = 0;
    private int         m_height = 0;
    protected final IFramePainter m_painter;
}
