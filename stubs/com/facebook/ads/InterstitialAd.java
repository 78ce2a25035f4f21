// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): only the members this project calls.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded = false;

    public InterstitialAd(Context context, String placementId) { this.placementId = placementId; }

    @Override
    public String getPlacementId() { return placementId; }

    public void setAdListener(InterstitialAdListener listener) { this.listener = listener; }

    /** The result arrives later on the main looper. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                if (AdSettings.consumeLoadFailure()) {
                    loaded = false;
                    if (listener != null) listener.onError(InterstitialAd.this, new AdError(AdError.NO_FILL, "No fill"));
                    return;
                }
                loaded = true;
                if (listener != null) listener.onAdLoaded(InterstitialAd.this);
            }
        });
    }

    /** Plays the loaded ad at once: displayed, impression, dismissed; does nothing when none is loaded. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        InterstitialAdListener l = listener;
        if (l == null) return;
        l.onInterstitialDisplayed(this);
        l.onLoggingImpression(this);
        l.onInterstitialDismissed(this);
    }
}
