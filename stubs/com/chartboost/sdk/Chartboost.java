// Stand-in for the Chartboost SDK (not served by any registry reached here): only the members this project calls.
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost {
    private static final String TAG = "Chartboost";
    /** Reward passed to didCompleteRewardedVideo. */
    private static final int REWARD = 10;

    /** Test switch: the next cache request that completes finds no ad (didFailToLoad… with NO_AD_FOUND). */
    public static boolean s_next_load_fails = false;
    /** Test switch: the next rewarded video is closed before completion (no didCompleteRewardedVideo). */
    public static boolean s_next_ad_closes_early = false;

    private static ChartboostDelegate delegate;
    private static boolean autoCache = false;
    // Keys are "i:" + location for interstitials and "r:" + location for rewarded videos.
    private static final Set<String> cached = new HashSet<String>();
    private static final Set<String> pending = new HashSet<String>();

    private Chartboost() {}

    public static void restrictDataCollection(Context context, boolean restrict) {
        // This only logs and stores nothing, whereas the SDK applies the restriction to its data
        // collection.
        Log.d(TAG, "restrictDataCollection(" + restrict + ")");
    }

    /** Starting (again) forgets every cached and pending ad. */
    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        Log.d(TAG, "startWithAppId(" + appId + ", " + appSignature + ")");
        synchronized (cached) {
            cached.clear();
            pending.clear();
        }
    }

    public static void setDelegate(ChartboostDelegate d) { delegate = d; }

    /** With auto-cache on, a location is cached again right after its ad closes. */
    public static void setAutoCacheAds(boolean enabled) { autoCache = enabled; }

    public static void onCreate(Activity activity) {}
    public static void onStart(Activity activity) {}
    public static void onResume(Activity activity) {}
    public static void onPause(Activity activity) {}
    public static void onStop(Activity activity) {}
    public static void onDestroy(Activity activity) {}

    /** No ad is ever left on screen, so the back press is never consumed. */
    public static boolean onBackPressed() { return false; }

    public static boolean hasInterstitial(String location) { return has("i:" + location); }
    public static boolean hasRewardedVideo(String location) { return has("r:" + location); }

    public static void cacheInterstitial(String location) { cache(location, false); }
    public static void cacheRewardedVideo(String location) { cache(location, true); }

    public static void showInterstitial(String location) {
        ChartboostDelegate d = delegate;
        if (!take("i:" + location)) {
            if (d != null) d.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
            return;
        }
        // Every display callback runs at once inside this call with nothing on screen, whereas the
        // SDK calls them later as its ad screen opens and closes.
        if (d != null) {
            if (!d.shouldDisplayInterstitial(location)) { put("i:" + location); return; }
            d.didDisplayInterstitial(location);
            d.didDismissInterstitial(location);
            d.didCloseInterstitial(location);
        }
        if (autoCache) cacheInterstitial(location);
    }

    public static void showRewardedVideo(String location) {
        ChartboostDelegate d = delegate;
        if (!take("r:" + location)) {
            if (d != null) d.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
            return;
        }
        if (d != null) {
            if (!d.shouldDisplayRewardedVideo(location)) { put("r:" + location); return; }
            d.willDisplayVideo(location);
            d.didDisplayRewardedVideo(location);
            if (s_next_ad_closes_early) s_next_ad_closes_early = false;
            else d.didCompleteRewardedVideo(location, REWARD);
            d.didDismissRewardedVideo(location);
            d.didCloseRewardedVideo(location);
        }
        if (autoCache) cacheRewardedVideo(location);
    }

    private static boolean has(String key) { synchronized (cached) { return cached.contains(key); } }
    private static boolean take(String key) { synchronized (cached) { return cached.remove(key); } }
    private static void put(String key) { synchronized (cached) { cached.add(key); } }

    /** A location already cached or being cached is not requested again. */
    private static void cache(final String location, final boolean rewarded) {
        final String key = (rewarded ? "r:" : "i:") + location;
        synchronized (cached) {
            if (cached.contains(key) || !pending.add(key)) return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                synchronized (cached) {
                    if (!pending.remove(key)) return; // forgotten by a restart meanwhile
                }
                ChartboostDelegate d = delegate;
                if (s_next_load_fails) {
                    s_next_load_fails = false;
                    if (d == null) return;
                    if (rewarded) d.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
                    else d.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
                    return;
                }
                put(key);
                if (d == null) return;
                if (rewarded) d.didCacheRewardedVideo(location);
                else d.didCacheInterstitial(location);
            }
        });
    }
}
