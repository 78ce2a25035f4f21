/*
 * Lets callers ask whether a rewarded ad is currently on screen.
 */
package com.selnedor.game.ads;

public interface IRewardedAdSupport {
	public boolean isRewardedAdShowing();
}
