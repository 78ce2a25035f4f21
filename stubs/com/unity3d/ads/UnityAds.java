// Stand-in for the Unity Ads SDK (not served by any registry reached here): only the members this project calls.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Initializing fills every placement (asynchronously); a shown placement loads again at once.
 * A show of a placement that is not ready reports onUnityAdsError(SHOW_ERROR, message).
 */
public final class UnityAds {
    private static final String TAG = "UnityAds";

    /** Test switch: the next load that completes (initialization, or a placement's reload after a show) finds no fill. */
    public static boolean s_next_load_fails = false;
    /** Test switch: the next shown ad is skipped before completion (FinishState.SKIPPED). */
    public static boolean s_next_ad_closes_early = false;

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, INITIALIZE_FAILED, SHOW_ERROR, INTERNAL_ERROR }

    private static IUnityAdsListener listener;
    private static boolean initialized = false;
    private static boolean filledAtStart = false;
    // Placements whose state has changed since initialization: true = ready.
    private static final Map<String, Boolean> ready = new HashMap<String, Boolean>();
    private static int generation = 0;

    private UnityAds() {}

    public static void setDebugMode(boolean debug) {}

    /** (Re)starts the SDK, forgetting the state of every placement. */
    public static synchronized void initialize(Activity activity, String gameId, IUnityAdsListener l, boolean testMode) {
        Log.d(TAG, "initialize(" + gameId + ", test " + testMode + ")");
        listener = l;
        initialized = false;
        ready.clear();
        final int gen = ++generation;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                synchronized (UnityAds.class) {
                    if (gen != generation) return;
                    initialized = true;
                    filledAtStart = !consumeLoadFailure();
                }
                if (!filledAtStart && listener != null) listener.onUnityAdsError(UnityAdsError.INTERNAL_ERROR, "No fill");
            }
        });
    }

    public static synchronized boolean isReady(String placementId) {
        if (!initialized) return false;
        Boolean r = ready.get(placementId);
        // Any placement id counts as ready after a filled start; the real SDK knows only
        // placements configured for the game.
        return r != null ? r : filledAtStart;
    }

    /** Plays the placement's ad at once: start, then finish (COMPLETED, or SKIPPED by the test switch). */
    public static void show(Activity activity, String placementId) {
        IUnityAdsListener l = listener;
        if (!isReady(placementId)) {
            if (l != null) l.onUnityAdsError(initialized ? UnityAdsError.SHOW_ERROR : UnityAdsError.NOT_INITIALIZED, "Placement " + placementId + " is not ready");
            if (initialized) load(placementId);
            return;
        }
        synchronized (UnityAds.class) { ready.put(placementId, false); }
        if (l != null) {
            // Start and finish run inside show(); the real SDK reports them from its ad activity
            // as the user watches.
            l.onUnityAdsStart(placementId);
            boolean early = s_next_ad_closes_early;
            s_next_ad_closes_early = false;
            l.onUnityAdsFinish(placementId, early ? FinishState.SKIPPED : FinishState.COMPLETED);
        }
        load(placementId);
    }

    private static void load(final String placementId) {
        final int gen = generation;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                boolean filled;
                synchronized (UnityAds.class) {
                    if (gen != generation) return;
                    filled = !consumeLoadFailure();
                    ready.put(placementId, filled);
                }
                if (listener == null) return;
                if (filled) listener.onUnityAdsReady(placementId);
                else listener.onUnityAdsError(UnityAdsError.INTERNAL_ERROR, "No fill: " + placementId);
            }
        });
    }

    private static boolean consumeLoadFailure() {
        if (!s_next_load_fails) return false;
        s_next_load_fails = false;
        return true;
    }
}
