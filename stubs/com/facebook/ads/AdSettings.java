// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): only the members this project calls.
package com.facebook.ads;

import android.util.Log;

public final class AdSettings {
    /** Test switch: the next ad load that completes finds no fill (onError with code 1001). */
    public static boolean s_next_load_fails = false;
    /** Test switch: the next rewarded video is closed before completion (no onRewardedVideoCompleted). */
    public static boolean s_next_ad_closes_early = false;

    private AdSettings() {}

    /**
     * This only logs, whereas the SDK marks the device so that it gets test ads.
     */
    public static void addTestDevice(String deviceHash) {
        Log.d("AdSettings", "test device " + deviceHash);
    }

    static boolean consumeLoadFailure() {
        if (!s_next_load_fails) return false;
        s_next_load_fails = false;
        return true;
    }

    static boolean consumeClosesEarly() {
        if (!s_next_ad_closes_early) return false;
        s_next_ad_closes_early = false;
        return true;
    }
}
