/*
 * Contract each placement controller meets: request, readiness check, show and teardown.
 */
package com.selnedor.game.ads;

interface IAdController {
	public void show();
	public void requestAd();
	public boolean isAdReady();
	public void terminate();
}
