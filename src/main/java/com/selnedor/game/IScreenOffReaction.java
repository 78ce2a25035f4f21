package com.selnedor.game;

/**
 * Told by ScreenReceiver when the screen goes off.
 */
public interface IScreenOffReaction
{
	/**
	 * Called from ScreenReceiver.onReceive, on that receiver's thread.
	 */
	void onScreenOff();
}
