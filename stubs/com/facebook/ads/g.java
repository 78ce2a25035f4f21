// Stand-in for the Facebook Audience Network SDK (not served by any registry reached here): only the members this project calls, under the obfuscated names it calls.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Rewarded video ad. */
public final class g implements Ad {
    private final String placementId;
    private i listener;
    private boolean loaded = false;

    public g(Context context, String placementId) { this.placementId = placementId; }

    @Override
    public String a() { return placementId; }

    /** Sets the listener. */
    public void a(i listener) { this.listener = listener; }

    /** Loads a video; the result arrives later on the main looper. */
    public void b() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                if (AdSettings.consumeLoadFailure()) {
                    loaded = false;
                    if (listener != null) listener.onError(g.this, new AdError(AdError.NO_FILL, "No fill"));
                    return;
                }
                loaded = true;
                if (listener != null) listener.onAdLoaded(g.this);
            }
        });
    }

    /** Plays the loaded video at once: impression, completed, closed; does nothing when none is loaded. */
    public void c() {
        if (!loaded) return;
        loaded = false;
        i l = listener;
        if (l == null) return;
        l.onLoggingImpression(this);
        if (!AdSettings.consumeClosesEarly()) l.onRewardedVideoCompleted();
        l.onRewardedVideoClosed();
    }

    /** Whether a video is loaded and not yet shown. */
    public boolean d() { return loaded; }
}
