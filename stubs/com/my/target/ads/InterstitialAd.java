// Stand-in for the myTarget SDK (not served by any registry reached here): only the members this project calls.
package com.my.target.ads;

import android.content.Context;
import android.util.Log;

import com.my.target.common.BaseAd;

public final class InterstitialAd extends BaseAd {
    private final int slotId;
    private InterstitialAdListener listener;
    private boolean loaded = false;

    public InterstitialAd(int slotId, Context context) { this.slotId = slotId; }

    public void setListener(InterstitialAdListener listener) { this.listener = listener; }

    public void load() {
        Log.d("InterstitialAd", "load(" + slotId + ")");
        postLoad(new LoadResult() {
            @Override public void done(boolean filled) {
                loaded = filled;
                if (listener == null) return;
                if (filled) listener.onLoad(InterstitialAd.this);
                else listener.onNoAd("No ad", InterstitialAd.this);
            }
        });
    }

    /** Plays the loaded ad at once: displayed, video completed, dismissed; does nothing when none is loaded. */
    public void show() {
        if (!loaded) return;
        loaded = false;
        InterstitialAdListener l = listener;
        if (l == null) return;
        // All callbacks run inside show(); the real SDK reports them from its own screen later.
        l.onDisplay(this);
        if (!consumeClosesEarly()) l.onVideoCompleted(this);
        l.onDismiss(this);
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }

    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);
        void onNoAd(String reason, InterstitialAd ad);
        void onClick(InterstitialAd ad);
        void onDisplay(InterstitialAd ad);
        void onDismiss(InterstitialAd ad);
        void onVideoCompleted(InterstitialAd ad);
    }
}
