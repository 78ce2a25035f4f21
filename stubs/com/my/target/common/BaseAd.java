// Stand-in for the myTarget SDK (not served by any registry reached here): only the members this project calls.
package com.my.target.common;

import android.os.Handler;
import android.os.Looper;

/** Not called by the project: the stand-in's common base of its ads, holding the test switches. */
public abstract class BaseAd {
    /** Test switch: the next ad load that completes finds no ad (onNoAd). */
    public static boolean s_next_load_fails = false;
    /** Test switch: the next rewarded (interstitial) video is closed before completion (no onVideoCompleted). */
    public static boolean s_next_ad_closes_early = false;

    protected BaseAd() {}

    /** Runs the load result later on the main looper; filled tells whether an ad was found. */
    protected static void postLoad(final LoadResult result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                boolean filled = !s_next_load_fails;
                s_next_load_fails = false;
                result.done(filled);
            }
        });
    }

    protected static boolean consumeClosesEarly() {
        if (!s_next_ad_closes_early) return false;
        s_next_ad_closes_early = false;
        return true;
    }

    protected interface LoadResult {
        void done(boolean filled);
    }
}
