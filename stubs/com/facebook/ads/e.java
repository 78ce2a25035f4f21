// Stand-in for the Facebook Audience Network SDK (not served by any registry reached here): only the members this project calls, under the obfuscated names it calls.
package com.facebook.ads;

/** Interstitial ad listener. */
public interface e {
    void onError(Ad ad, AdError error);
    void onAdLoaded(Ad ad);
    void onAdClicked(Ad ad);
    void onLoggingImpression(Ad ad);
    void onInterstitialDisplayed(Ad ad);
    void onInterstitialDismissed(Ad ad);
}
