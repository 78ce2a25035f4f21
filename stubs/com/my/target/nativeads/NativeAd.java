// Stand-in for the myTarget SDK (not served by any registry reached here): only the members this project calls.
package com.my.target.nativeads;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.my.target.common.BaseAd;
import com.my.target.nativeads.banners.NativePromoBanner;

/** A click on the registered view is reported through onClick. */
public final class NativeAd extends BaseAd {
    private final int slotId;
    private NativeAdListener listener;
    private NativePromoBanner banner;
    private View registeredView;

    public NativeAd(int slotId, Context context) { this.slotId = slotId; }

    public void setListener(NativeAdListener listener) { this.listener = listener; }

    /** Images always come with the ad here. */
    public void setAutoLoadImages(boolean autoLoad) {}

    public void load() {
        Log.d("NativeAd", "load(" + slotId + ")");
        postLoad(new LoadResult() {
            @Override public void done(boolean filled) {
                if (!filled) {
                    if (listener != null) listener.onNoAd("No ad", NativeAd.this);
                    return;
                }
                // Every fill yields the same fixed placeholder banner.
                banner = new NativePromoBanner();
                if (listener != null) listener.onLoad(NativeAd.this);
            }
        });
    }

    public NativePromoBanner getBanner() { return banner; }

    /**
     * Only wires a click listener: onShow and the video callbacks are never called here, whereas
     * the SDK tracks impressions of the registered view.
     */
    public void registerView(View view) {
        unregisterView();
        registeredView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) listener.onClick(NativeAd.this);
            }
        });
    }

    public void unregisterView() {
        if (registeredView != null) registeredView.setOnClickListener(null);
        registeredView = null;
    }

    public interface NativeAdListener {
        void onLoad(NativeAd ad);
        void onNoAd(String reason, NativeAd ad);
        void onClick(NativeAd ad);
        void onShow(NativeAd ad);
        void onVideoPlay(NativeAd ad);
        void onVideoPause(NativeAd ad);
        void onVideoComplete(NativeAd ad);
    }
}
