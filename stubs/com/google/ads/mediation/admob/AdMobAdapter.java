// Stand-in for Google Mobile Ads (not served by any registry reached here): only the members this project calls.
package com.google.ads.mediation.admob;

/** Used only as the key of a request's network extras. */
public final class AdMobAdapter {
    private AdMobAdapter() {}
}
