package com.selnedor.game;

import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * The display's part for the host: a GL surface view's holder reports a surface frame of the view's
 * size, as a device does once the surface exists (Robolectric's own holder has none).
 * Registered for every test and the start in robolectric.properties.
 */
@Implements(GLSurfaceView.class)
public class ShadowDisplaySurfaceView extends ShadowGLSurfaceView
{
	/**
	 * One holder per view, so callbacks added to it stay across getHolder calls.
	 */
	private final FakeSurfaceHolder m_holder = new FakeSurfaceHolder()
	{
		@Override
		public Rect getSurfaceFrame()
		{
			// Read on each call, so the frame follows later layout; before layout it is 0 by 0.
			return new Rect(0, 0, realView.getWidth(), realView.getHeight());
		}
	};

	@Implementation
	@Override
	protected SurfaceHolder getHolder()
	{
		return m_holder;
	}
}
