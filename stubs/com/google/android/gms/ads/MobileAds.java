// Stand-in for Google Mobile Ads (not served by any registry reached here): only the members this project calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public final class MobileAds {
    private static final String TAG = "MobileAds";
    static final int ERROR_CODE_NO_FILL = 3;

    /** Test switch: the next load of any ad (banner, interstitial, rewarded, native) that completes finds no fill. */
    public static boolean s_next_load_fails = false;
    /** Test switch: the next rewarded video is closed before completion (no onRewarded). */
    public static boolean s_next_ad_closes_early = false;

    private MobileAds() {}

    /**
     * Only logs here; the SDK starts its services on this call.
     */
    public static void initialize(Context context, String appId) {
        Log.d(TAG, "initialize(" + appId + ")");
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // A new instance per call, unlike the SDK, which hands out one shared instance.
        return new Rewarded();
    }

    static boolean consumeLoadFailure() {
        if (!s_next_load_fails) return false;
        s_next_load_fails = false;
        return true;
    }

    private static final class Rewarded implements RewardedVideoAd {
        private RewardedVideoAdListener listener;
        private boolean loaded = false;

        @Override public void setRewardedVideoAdListener(RewardedVideoAdListener l) { listener = l; }

        @Override public void loadAd(final String adUnitId, final AdRequest request) {
            Log.d(TAG, "rewarded loadAd(" + adUnitId + ", " + request + ")");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override public void run() {
                    if (consumeLoadFailure()) {
                        loaded = false;
                        if (listener != null) listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL);
                        return;
                    }
                    loaded = true;
                    if (listener != null) listener.onRewardedVideoAdLoaded();
                }
            });
        }

        /**
         * Plays everything synchronously within this call, with a fixed reward of type "reward"
         * and amount 10; the SDK shows the video in its own activity.
         */
        @Override public void show() {
            if (!loaded) {
                Log.d(TAG, "rewarded show(): not loaded");
                return;
            }
            loaded = false;
            RewardedVideoAdListener l = listener;
            if (l == null) return;
            l.onRewardedVideoAdOpened();
            l.onRewardedVideoStarted();
            if (s_next_ad_closes_early) {
                s_next_ad_closes_early = false;
            } else {
                l.onRewardedVideoCompleted();
                l.onRewarded(new RewardItem() {
                    @Override public String getType() { return "reward"; }
                    @Override public int getAmount() { return 10; }
                });
            }
            l.onRewardedVideoAdClosed();
        }

        @Override public void resume(Context context) {}

        @Override public void pause(Context context) {}

        @Override public void destroy(Context context) {
            listener = null;
            loaded = false;
        }
    }
}
