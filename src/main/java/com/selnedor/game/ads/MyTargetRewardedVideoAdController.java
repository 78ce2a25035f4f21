/*
 * Runs a rewarded placement that the ad SDK serves as an interstitial and reports its outcomes to
 * native code. requestAd loads it, and the listener marks it loaded and signals native code on the
 * GL thread; show then displays it. A dismissal after a completed video sends a reward callback
 * one second later. Any other dismissal sends a failure callback, and every dismissal starts
 * loading the next ad.
 */
package com.selnedor.game.ads;

import android.util.Log;

import com.my.target.ads.InterstitialAd;

public class MyTargetRewardedVideoAdController extends MyTargetAdController implements IRewardedAdSupport {
	private final String TAG=MyTargetRewardedVideoAdController.class.getSimpleName(); 

	private boolean rewardedVideoAdShowing = false;
	private boolean m_is_loaded = false;
	private InterstitialAd m_rewarded_video_ad = null;
	
	MyTargetRewardedVideoAdController(MyTargetSDKSupport mytarget_sdk_support, int placement) {
		super(mytarget_sdk_support, placement);
		
		m_rewarded_video_ad = new InterstitialAd(placement, mytarget_sdk_support.accessGameActivity());
		
		final InterstitialAd.InterstitialAdListener ad_listener = new InterstitialAd.InterstitialAdListener() {

			// Set only by onVideoCompleted and cleared once the reward is sent, so each completion
			// pays out once, on the following dismissal.
			private boolean giveReward = false;
			
			@Override
			public void onLoad(InterstitialAd video_ad) {
				m_is_loaded = (null != video_ad);
				Log.d(TAG,"Rewarded video ad is loaded and ready to be displayed!");
				try {
				m_mytarget_sdk_support.accessGameActivity().runOnGlThreadUICritical(new Runnable() {
					@Override
					public void run() {
						nativeDidCacheRewardedVideo();
					}
				});
				} catch (Throwable e) {
					Log.e(TAG,e.getLocalizedMessage(),e);
				}
			}

			@Override
			public void onNoAd(String reason, InterstitialAd ad) {
				m_is_loaded = false;
				Log.e(TAG,"Rewarded video ad failed to load: " + reason);
			}

			@Override
			public void onClick(InterstitialAd ad) {
				Log.d(TAG, "Rewarded video ad clicked!");
			}

			@Override
			public void onDisplay(InterstitialAd ad) {
				Log.d(TAG, "Rewarded video ad displayed!");
				rewardedVideoAdShowing = true;
			}

			@Override
			public void onDismiss(InterstitialAd ad) {
				Log.d(TAG, "Rewarded video ad closed!");
				if (giveReward) {
					try {
					// The reward is reported 1000 ms after the close, on the GL thread.
					m_mytarget_sdk_support.accessGameActivity().runOnGlThreadDelayed(new Runnable() {
						@Override
						public void run() {
							nativeDidCompleteRewardedVideo();
						}
					}, 1000);
					} catch (Throwable e) {
						Log.e(TAG,e.getLocalizedMessage(),e);
					}
					giveReward = false;
				}
				else {
					Log.e(TAG,"Rewarded video ad failed to show");
					try {
					m_mytarget_sdk_support.accessGameActivity().runOnGlThreadUICritical(new Runnable() {
						@Override
						public void run() {
							nativeFailedRewardedVideo();
						}
					});
					} catch (Throwable e) {
						Log.e(TAG,e.getLocalizedMessage(),e);
					}
				}
				rewardedVideoAdShowing = false;

		        // Preloads the next ad so another show can follow without an explicit request.
		        requestAd();
			}

			@Override
			public void onVideoCompleted(InterstitialAd ad) {
				Log.d(TAG, "Rewarded video completed!");
				giveReward = true;				
			}
		};
		
	    m_rewarded_video_ad.setListener(ad_listener);
	}

	public void terminate() {
		m_is_loaded = false;
		if (null != m_rewarded_video_ad) {
			m_rewarded_video_ad.destroy();
		}
	}

	public void requestAd() {
	    if (null != m_rewarded_video_ad) {
	        // Cleared before loading so isAdReady stays false until onLoad fires.
	        m_is_loaded = false;
	    	m_rewarded_video_ad.load();
	    }
	}
	
	public boolean isAdReady() {
		return (null != m_rewarded_video_ad) && m_is_loaded;
	}
	
	public void show() {
	    if (isAdReady()) {
	        // Set before the SDK call so isRewardedAdShowing is already true while the ad opens;
	        // onDismiss clears it.
	        rewardedVideoAdShowing = true;
        	m_rewarded_video_ad.show();
        } 
    }
	
	@Override
	public boolean isRewardedAdShowing() {
	    return rewardedVideoAdShowing;
	}

	private native void nativeDidCacheRewardedVideo();
	private native void nativeDidCompleteRewardedVideo();
	private native void nativeFailedRewardedVideo();
}
