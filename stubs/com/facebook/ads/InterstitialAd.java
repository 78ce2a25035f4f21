// Stand-in for the Facebook Audience Network SDK (not served by any registry reached here): only the members this project calls, under the obfuscated names it calls.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd implements Ad {
    private final String placementId;
    private e listener;
    private boolean loaded = false;

    public InterstitialAd(Context context, String placementId) { this.placementId = placementId; }

    @Override
    public String a() { return placementId; }

    /** Sets the listener. */
    public void a(e listener) { this.listener = listener; }

    /** Loads an ad; the result arrives later on the main looper. */
    public void b() {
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

    /** Shows the loaded ad at once: displayed, impression, dismissed; does nothing when none is loaded. */
    public void c() {
        if (!loaded) return;
        loaded = false;
        e l = listener;
        if (l == null) return;
        l.onInterstitialDisplayed(this);
        l.onLoggingImpression(this);
        l.onInterstitialDismissed(this);
    }
}
