/*
 * Creates one ad controller per configured placement, keyed by zone-name constants, and routes the
 * game's requests, availability checks and info lookups to them by that key. Requests and shows
 * are posted to the UI thread. Controller events come back through onError, onAdLoaded and
 * onAdClicked, which move to the GL surface thread before calling native code with the placement
 * id. terminate tears every controller down and empties the map, after which every zone lookup
 * fails.
 */
package com.selnedor.game.ads;

import android.util.Log;

import com.selnedor.game.shared.GameActivityBase;

import java.util.HashMap;

public class MyTargetSDKSupport implements IRewardedAdSupport {
	public static final String RESOURCE_TYPE = "string";
	public static final String R_APP_ID = "app_mytarget_id";
	/**
	 * Zone names used as keys of ZONE_IDs; each has a controller only when its placement id was
	 * non-zero.
	 */
	public static final String R_NATIVE_INTERSTITIAL_ZONE_ID = "MYTARGET_NATIVE_INTERSTITIAL_AD";
	public static final String R_NATIVE_MENU_BANNER_ZONE_ID = "MYTARGET_NATIVE_BANNER_AD_MENU";
	public static final String R_NATIVE_GAMEPLAY_BANNER_ZONE_ID = "MYTARGET_NATIVE_BANNER_AD_GAMEPLAY";
	public static final String R_REWARDED_VIDEO_AD_ZONE_ID = "MYTARGET_REWARDED_VIDEO_AD";
	public static final String R_NATIVE_CUSTOM_AD_ZONE_ID = "MYTARGET_NATIVE_CUSTOM_AD";
	
	private static final String TAG = MyTargetSDKSupport.class.getName();

	private final GameActivityBase m_game_activity;
	/**
	 * Maps a zone name to its controller; filled only in the constructor and emptied by terminate.
	 */
	private final HashMap<String,IAdController> ZONE_IDs;
	
	public MyTargetSDKSupport(GameActivityBase game_activity, int interstitial_id, int gameplay_banner_id, int menu_banner_id, int custom_ad_id, int rewarded_video_ad_id) {
		m_game_activity = game_activity;

		ZONE_IDs = new HashMap<String,IAdController>();
		// A placement id of 0 leaves the zone out, so later lookups for it fail isValidZone. Every
		// native controller created here disallows vertical banners.
		if (0 != interstitial_id) {
			ZONE_IDs.put(R_NATIVE_INTERSTITIAL_ZONE_ID,new MyTargetNativeAdController(this,interstitial_id, false)); 
		}

		if (0 != gameplay_banner_id) {
			ZONE_IDs.put(R_NATIVE_GAMEPLAY_BANNER_ZONE_ID,new MyTargetNativeAdController(this,gameplay_banner_id, false));
		}

		if (0 != menu_banner_id) {
			ZONE_IDs.put(R_NATIVE_MENU_BANNER_ZONE_ID,new MyTargetNativeAdController(this,menu_banner_id, false));
		}

		if (0 != custom_ad_id) {
			ZONE_IDs.put(R_NATIVE_CUSTOM_AD_ZONE_ID,new MyTargetNativeAdController(this,custom_ad_id, false));
		}

		if (0 != rewarded_video_ad_id) {
			ZONE_IDs.put(R_REWARDED_VIDEO_AD_ZONE_ID,new MyTargetRewardedVideoAdController(this,rewarded_video_ad_id));
		}

		// Each controller starts loading at once; a failure in one is logged and the rest still
		// load.
		for (final IAdController ac : ZONE_IDs.values()) {
			try {
				ac.requestAd();
			} catch (Throwable e) {
				Log.e(TAG,e.getLocalizedMessage(),e);
			}
		}
	}

	public GameActivityBase accessGameActivity() { return m_game_activity; } 
	
	private boolean isValidZone(String type) {
		if (!ZONE_IDs.containsKey(type)) {
			Log.e(TAG, "Error: invalid ad type: [" + type + "] specified.");
			return false;
		}
		return true;
	}

	/**
	 * An unknown zone gives null, and instanceof on null is false, so this returns false without
	 * logging.
	 */
	private boolean isNativeAdZone(String type) {
		return ZONE_IDs.get(type) instanceof MyTargetNativeAdController;
	}
	
	public void requestNativeAd(String type) {
		if (isNativeAdZone(type)) requestAd(type);
	}
	
	public void requestRewardedVideoAd() {
		requestAd(R_REWARDED_VIDEO_AD_ZONE_ID);
	}
	
	/**
	 * Unknown zones are logged and dropped; valid ones load from the UI thread.
	 */
	private void requestAd(final String type) {
		if (!isValidZone(type)) return;
		
        m_game_activity.runOnUiThread(new Runnable() {
			public void run() {
				ZONE_IDs.get(type).requestAd();
			}
		});
	}
		
	/**
	 * For native zones this can also start a refresh, since the controller's isAdReady re-requests
	 * an expired ad.
	 */
	public boolean isNativeAdAvailable(String type) {
		return isNativeAdZone(type) && isAdAvailable(type);
	}

	public boolean isRewardedVideoAdAvailable() {
		return isAdAvailable(R_REWARDED_VIDEO_AD_ZONE_ID);
	}

	private boolean isAdAvailable(String type) {
		if (!isValidZone(type)) return false;
		return ZONE_IDs.get(type).isAdReady();
	}
	
	/**
	 * Returns null for unknown or non-native zones; for native ones it may block up to 500 ms
	 * while the controller attaches its view.
	 */
	public NativeAdInfo getNativeAdInfo(String type) {
		if (isValidZone(type) && isNativeAdZone(type)) return ((MyTargetNativeAdController) ZONE_IDs.get(type)).getInfo();
		return null;
	}

	public void showRewardedVideoAd() {
		m_game_activity.runOnUiThread(new Runnable() {
			public void run() {
				// Does nothing if no rewarded placement was configured, or after terminate.
				if (isValidZone(R_REWARDED_VIDEO_AD_ZONE_ID)) ZONE_IDs.get(R_REWARDED_VIDEO_AD_ZONE_ID).show();
			}
		});
	}

	public void terminate() {
		if (!ZONE_IDs.isEmpty()) {
			for (final IAdController ac : ZONE_IDs.values()) ac.terminate();
			ZONE_IDs.clear();
		}
	}
	
	/**
	 * These three callbacks post to the GL surface thread, where the native method runs; a failure
	 * while posting is logged.
	 */
	public void onError(String reason, final int placement) {
		try {
			Log.e(TAG,"[" + placement + "] request error: " + reason);
			m_game_activity.runOnGlSurface(new Runnable() { public void run() { jniOnAdError(placement); } });
		} catch (Throwable e) {
			Log.e(TAG,e.getLocalizedMessage(),e);
		}
	}

	public void onAdLoaded(final int placement) {
		try {
			m_game_activity.runOnGlSurface(new Runnable() { public void run() { jniOnAdLoaded(placement); } });
        } catch (Throwable e) {
	        Log.e(TAG,e.getLocalizedMessage(),e);
        }
	}

	public void onAdClicked(final int placement) {
		try {
			m_game_activity.runOnGlSurface(new Runnable() { public void run() { jniOnAdClicked(placement); } });
		} catch (Throwable e) {
			Log.e(TAG,e.getLocalizedMessage(),e);
		}
	}
	
	@Override
	public boolean isRewardedAdShowing() {
		// False if no rewarded placement was configured, or after terminate.
		return ZONE_IDs.containsKey(R_REWARDED_VIDEO_AD_ZONE_ID)
				&& ((MyTargetRewardedVideoAdController) ZONE_IDs.get(R_REWARDED_VIDEO_AD_ZONE_ID)).isRewardedAdShowing();
	}

	public native void jniOnAdError(int placement);

	public native void jniOnAdLoaded(int placement);

	public native void jniOnAdClicked(int placement);
}
