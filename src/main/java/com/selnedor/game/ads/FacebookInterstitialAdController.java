/*
 * Wraps one SDK InterstitialAd for a placement and tracks its loaded state through its own
 * listener. The listener sets isAdLoaded on load, clears it on error or dismissal, and starts a
 * new load after each dismissal, so show only displays an ad that has reported loaded.
 */
package com.selnedor.game.ads;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

class FacebookInterstitialAdController extends FacebookAdController {

    private final String TAG = FacebookInterstitialAdController.class
            .getSimpleName();
    /**
     * Written by the listener callbacks and read by isAdReady; true only between a successful
     * onAdLoaded and the next error or dismissal.
     */
    private boolean isAdLoaded = false;
    private InterstitialAd interstitialAd;

    FacebookInterstitialAdController(final FacebookAdSDKSupport sdk_support,
                                    final String placement) {
        super(sdk_support, placement);

        // Instantiate an InterstitialAd object
        interstitialAd = new InterstitialAd(sdk_support.accessGameActivity(), placement);
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError error) {
                Log.e(TAG, "Interstitial ad failed to load: " + error.getErrorMessage());
                isAdLoaded = false;
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.d(TAG, "Interstitial ad closed!");
                isAdLoaded = false;
                // Starting the next load right after closing keeps an interstitial ready for the
                // following show.
                requestAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The flag is cleared first, so a null ad leaves the controller not ready.
                isAdLoaded = false;
                if (ad == null) {
                    Log.e(TAG, "Interstitial ad is not loaded !");
                    return;
                }
                isAdLoaded = true;
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(TAG, "Interstitial ad impression logged!");
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }
        });

    }

    @Override
    public void requestAd() {
        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
    }

    @Override
    public boolean isAdReady() {
        return (interstitialAd != null) && isAdLoaded;
    }

    @Override
    public void show() {
        // Skipped silently when no ad is loaded, so the SDK is never asked to show an unloaded ad.
        if (isAdReady()) {
            interstitialAd.show();
        }
    }

    /**
     * Does nothing; the InterstitialAd is not destroyed here.
     */
    @Override
    public void terminate() {
    }
}
