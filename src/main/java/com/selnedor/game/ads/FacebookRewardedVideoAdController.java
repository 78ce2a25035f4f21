/*
 * Wraps one SDK RewardedVideoAd for a placement and reports its life cycle to native code. The
 * listener posts load and failure notices to the GL thread as they happen, grants the reward only
 * when a completed video is closed, and starts a new load after every close.
 * m_rewarded_video_ad_showing lets FacebookAdSDKSupport answer isRewardedAdShowing; show or an
 * impression raises it, and a close or an error drops it. Readiness comes from the SDK's own
 * isAdLoaded rather than from a local flag.
 */
package com.selnedor.game.ads;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

public class FacebookRewardedVideoAdController extends FacebookAdController
        implements IRewardedAdSupport {
    private final String TAG = FacebookRewardedVideoAdController.class
            .getSimpleName();
    private RewardedVideoAd m_rewarded_video_ad;
    private boolean m_rewarded_video_ad_showing = false;

    FacebookRewardedVideoAdController(final FacebookAdSDKSupport sdk_support,
                                     final String placement) {
        super(sdk_support, placement);

        m_rewarded_video_ad = new RewardedVideoAd(sdk_support.accessGameActivity(), placement);
        m_rewarded_video_ad.setAdListener(new RewardedVideoAdListener() {

            // Set by onRewardedVideoCompleted and consumed by the next close, so a video closed
            // before it completes gives no reward.
            private boolean giveReward = false;

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(TAG, "Rewarded video ad clicked!");
            }

            @Override
            public void onError(Ad ad, AdError error) {
                Log.e(TAG,
                        "Rewarded video ad failed to load: "
                                + error.getErrorMessage());
                try
                {
                    // A failure to post is caught and logged, so the showing flag below is still
                    // reset.
                    m_facebook_sdk_support.accessGameActivity().runOnGlThreadUICritical(
                            new Runnable() {
                                @Override
                                public void run() {
                                    nativeFailedRewardedVideo();
                                }
                            });
                } catch (Throwable e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                }
                m_rewarded_video_ad_showing = false;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(TAG, "Rewarded video ad is loaded and ready to be displayed!");
                try
                {
                    m_facebook_sdk_support.accessGameActivity().runOnGlThreadUICritical(
                            new Runnable() {
                                @Override
                                public void run() {
                                    nativeDidCacheRewardedVideo();
                                }
                            });
                } catch (Throwable e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(TAG, "Rewarded video ad impression logged!");
                m_rewarded_video_ad_showing = true;
            }

            @Override
            public void onRewardedVideoClosed() {
                Log.d(TAG, "Rewarded video ad closed!");
                // For example, a video that completes and is then closed pays out once, while one
                // closed early skips the payout but still reloads.
                if (giveReward) {
                    try {
                        m_facebook_sdk_support.accessGameActivity()
                                .runOnGlThreadDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        nativeDidCompleteRewardedVideo();
                                    }
                                }, 1000L);
                    } catch (Throwable e) {
                        Log.e(TAG, e.getLocalizedMessage(), e);
                    }
                    // Reset so the next video must complete again before another reward.
                    giveReward = false;
                }
                m_rewarded_video_ad_showing = false;
                requestAd();
            }

            @Override
            public void onRewardedVideoCompleted() {
                Log.d(TAG, "Rewarded video completed!");
                giveReward = true;
            }
        });
    }

    @Override
    public void requestAd() {
        if (m_rewarded_video_ad != null) {
            m_rewarded_video_ad.loadAd();
        }
    }

    @Override
    public boolean isAdReady() {
        return (m_rewarded_video_ad != null) && m_rewarded_video_ad.isAdLoaded();
    }

    @Override
    public void show() {
        if (isAdReady()) {
            // Raised before calling show so isRewardedAdShowing is already true before the SDK
            // logs an impression.
            m_rewarded_video_ad_showing = true;
            m_rewarded_video_ad.show();
        }
    }

    @Override
    public boolean isRewardedAdShowing() {
        return (m_rewarded_video_ad_showing);
    }

    /**
     * Native hooks posted to the GL thread: after a load, after a rewarded close, and after a load
     * error.
     */
    private native void nativeDidCacheRewardedVideo();

    private native void nativeDidCompleteRewardedVideo();

    private native void nativeFailedRewardedVideo();

    /**
     * Nothing is released here; the RewardedVideoAd and its listener remain.
     */
    @Override
    public void terminate() {

    }
}
