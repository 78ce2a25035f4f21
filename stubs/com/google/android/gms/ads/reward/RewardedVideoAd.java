// Stand-in for Google Mobile Ads (not served by any registry reached here): only the members this project calls.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {
    void setRewardedVideoAdListener(RewardedVideoAdListener listener);
    void loadAd(String adUnitId, AdRequest request);
    /** Plays a loaded video at once through the listener; does nothing when none is loaded. */
    void show();
    void resume(Context context);
    void pause(Context context);
    void destroy(Context context);
}
