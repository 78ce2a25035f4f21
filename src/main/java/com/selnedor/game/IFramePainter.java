package com.selnedor.game;

/**
 * Draws one frame for GameRenderer on the GL thread.
 */
public interface IFramePainter
{
	/**
	 * What the returned flag means is decided by GameRenderer.
	 */
	boolean drawFrame();
}
