// Stand-in for Google Mobile Ads (not served by any registry reached here): only the members this project calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {
    private static final String TAG = "InterstitialAd";
    private String adUnitId;
    private AdListener listener;
    private boolean loaded = false;

    public InterstitialAd(Context context) {}

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setAdListener(AdListener listener) { this.listener = listener; }

    public void loadAd(final AdRequest request) {
        Log.d(TAG, "loadAd(" + adUnitId + ", " + request + ")");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                if (MobileAds.consumeLoadFailure()) {
                    loaded = false;
                    if (listener != null) listener.onAdFailedToLoad(MobileAds.ERROR_CODE_NO_FILL);
                    return;
                }
                loaded = true;
                if (listener != null) listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() { return loaded; }

    /** Plays the loaded ad at once: opened, then closed; does nothing when none is loaded. */
    public void show() {
        if (!loaded) {
            Log.d(TAG, "show(" + adUnitId + "): not loaded");
            return;
        }
        loaded = false;
        if (listener != null) {
            // Both run inside show(); the real SDK reports closing when the user closes the ad.
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }
}
