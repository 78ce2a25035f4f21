// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): only the members this project calls.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class RewardedVideoAd implements Ad {
    private final String placementId;
    private RewardedVideoAdListener listener;
    private boolean loaded = false;

    public RewardedVideoAd(Context context, String placementId) { this.placementId = placementId; }

    @Override
    public String getPlacementId() { return placementId; }

    public void setAdListener(RewardedVideoAdListener listener) { this.listener = listener; }

    /** The result arrives later on the main looper. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                if (AdSettings.consumeLoadFailure()) {
                    loaded = false;
                    if (listener != null) listener.onError(RewardedVideoAd.this, new AdError(AdError.NO_FILL, "No fill"));
                    return;
                }
                loaded = true;
                if (listener != null) listener.onAdLoaded(RewardedVideoAd.this);
            }
        });
    }

    /** Plays the loaded video at once: impression, completed, closed; does nothing when none is loaded. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        RewardedVideoAdListener l = listener;
        if (l == null) return;
        l.onLoggingImpression(this);
        if (!AdSettings.consumeClosesEarly()) l.onRewardedVideoCompleted();
        l.onRewardedVideoClosed();
    }

    public boolean isAdLoaded() { return loaded; }
}
