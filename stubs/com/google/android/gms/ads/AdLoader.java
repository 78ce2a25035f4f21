// Stand-in for Google Mobile Ads (not served by any registry reached here): only the members this project calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.Collections;
import java.util.List;

public final class AdLoader {
    private static final String TAG = "AdLoader";
    private final Context context;
    private final String adUnitId;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
    private final AdListener adListener;

    private AdLoader(Builder b) {
        context = b.context;
        adUnitId = b.adUnitId;
        nativeListener = b.nativeListener;
        adListener = b.adListener;
    }

    /** Delivers a native ad with plain texts, a grey 128x128 icon and a grey 1200x627 image. */
    public void loadAd(final AdRequest request) {
        // Unlike the real loader, nothing is fetched: the request is only logged, and the result
        // is posted to the main looper with fixed texts and plain grey images.
        Log.d(TAG, "loadAd(" + adUnitId + ", " + request + ")");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                if (MobileAds.consumeLoadFailure()) {
                    if (adListener != null) adListener.onAdFailedToLoad(MobileAds.ERROR_CODE_NO_FILL);
                    return;
                }
                final NativeAd.Image icon = image(128, 128);
                final List<NativeAd.Image> images = Collections.singletonList(image(1200, 627));
                final VideoController video = new VideoController();
                UnifiedNativeAd ad = new UnifiedNativeAd() {
                    @Override public String getHeadline() { return "Ad title"; }
                    @Override public String getBody() { return "Ad body"; }
                    @Override public String getCallToAction() { return "Install"; }
                    @Override public NativeAd.Image getIcon() { return icon; }
                    @Override public List<NativeAd.Image> getImages() { return images; }
                    @Override public VideoController getVideoController() { return video; }
                };
                if (nativeListener != null) nativeListener.onUnifiedNativeAdLoaded(ad);
            }
        });
    }

    private NativeAd.Image image(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        final Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        return new NativeAd.Image() {
            @Override public Drawable getDrawable() { return drawable; }
        };
    }

    public static final class Builder {
        private final Context context;
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        /**
         * The options are ignored here, while the real builder applies them to the native ads it
         * loads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) { return this; }

        public AdLoader build() { return new AdLoader(this); }
    }
}
