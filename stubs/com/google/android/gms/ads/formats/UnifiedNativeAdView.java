// Stand-in for Google Mobile Ads (not served by any registry reached here): only the members this project calls.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/** Holds the ad and its asset views; nothing is drawn or tracked. */
public class UnifiedNativeAdView extends FrameLayout {
    private MediaView mediaView;
    private View iconView;
    private View headlineView;
    private View callToActionView;
    private UnifiedNativeAd nativeAd;

    public UnifiedNativeAdView(Context context) { super(context); }

    public void setMediaView(MediaView view) { mediaView = view; }
    public MediaView getMediaView() { return mediaView; }
    public void setIconView(View view) { iconView = view; }
    public void setHeadlineView(View view) { headlineView = view; }
    public void setCallToActionView(View view) { callToActionView = view; }
    public void setNativeAd(UnifiedNativeAd ad) { nativeAd = ad; }

    public void destroy() {
        nativeAd = null;
        mediaView = null;
        iconView = headlineView = callToActionView = null;
    }
}
