// Stand-in for Google Mobile Ads (not served by any registry reached here): only the members this project calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

/** A loaded banner shows as one plain grey child of the ad size. */
public class AdView extends FrameLayout {
    private static final String TAG = "AdView";
    private String adUnitId;
    private AdSize adSize;
    private boolean destroyed = false;

    public AdView(Context context) { super(context); }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setAdSize(AdSize adSize) { this.adSize = adSize; }

    public void loadAd(final AdRequest request) {
        Log.d(TAG, "loadAd(" + adUnitId + ", " + request + ")");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                if (destroyed) return;
                // A failed load is only logged, while a real AdView reports it to its ad listener,
                // which this stub has no way to set.
                if (MobileAds.consumeLoadFailure()) {
                    Log.d(TAG, "no fill for " + adUnitId);
                    return;
                }
                removeAllViews();
                View banner = new View(getContext());
                banner.setBackgroundColor(Color.GRAY);
                AdSize size = adSize != null ? adSize : AdSize.BANNER;
                addView(banner, new FrameLayout.LayoutParams(size.getWidthInPixels(getContext()), size.getHeightInPixels(getContext())));
            }
        });
    }

    public void pause() {}

    public void resume() {}

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
