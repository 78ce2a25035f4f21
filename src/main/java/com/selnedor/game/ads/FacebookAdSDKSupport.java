/*
 * Owns the ad controllers for the com.facebook.ads SDK, keyed by zone name, and routes game
 * requests to them. The constructor creates a rewarded-video controller and an interstitial
 * controller, each only when its placement id is non-empty, and starts loading every controller it
 * created. Requests and shows are posted to the UI thread through the game activity. onError,
 * onAdLoaded and onAdClicked forward events to native code on the GL surface thread. terminate
 * empties the map, after which every zone lookup fails and the query methods return false.
 */
package com.selnedor.game.ads;

import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.selnedor.game.shared.GameActivityBase;

import java.util.HashMap;

public class FacebookAdSDKSupport implements IRewardedAdSupport {

    /**
     * Names of string resources and zone keys; only the rewarded-video and interstitial keys ever
     * enter ZONE_IDs.
     */
    public static final String R_APP_ID = "app_facebook_id";
    public static final String RESOURCE_TYPE = "string";
    public static final String R_CUSTOM_AD_ZONE_ID = "FACEBOOK_NATIVE_CUSTOM_AD";
    public static final String R_REWARDED_VIDEO_AD_ZONE_ID = "FACEBOOK_REWARDED_VIDEO_AD";
    public static final String R_MENU_BANNER_ZONE_ID = "FACEBOOK_NATIVE_BANNER_AD_MENU";
    public static final String R_GAMEPLAY_BANNER_ZONE_ID = "FACEBOOK_NATIVE_BANNER_AD_GAMEPLAY";
    public static final String R_INTERSTITIAL_ZONE_ID = "FACEBOOK_INTERSTITIAL_AD";
    public static final String R_NATIVE_INTERSTITIAL_ZONE_ID = "FACEBOOK_NATIVE_INTERSTITIAL_AD";
    private static final String TAG = FacebookAdSDKSupport.class.getName();
    private final String APP_ID;
    /**
     * Maps each zone key to its controller; filled only in the constructor and cleared by
     * terminate.
     */
    private final HashMap<String, IAdController> ZONE_IDs;
    private final GameActivityBase m_game_activity;

    public FacebookAdSDKSupport(final GameActivityBase activity,
                                          final String app_id, final String custom_ad_placement_id,
                                          final String menu_banner_placement_id,
                                          final String gameplay_banner_placement_id,
                                          final String interstitial_placement_id,
                                          final String rewarded_video_placement_id,
                                          final String native_interstitial_placement_id) {
        m_game_activity = activity;
        APP_ID = app_id;
        ZONE_IDs = new HashMap<String, IAdController>();
        if((rewarded_video_placement_id != null) && !rewarded_video_placement_id.isEmpty())
            ZONE_IDs.put(R_REWARDED_VIDEO_AD_ZONE_ID, new FacebookRewardedVideoAdController(this, rewarded_video_placement_id));
        if((interstitial_placement_id != null) && !interstitial_placement_id.isEmpty())
            ZONE_IDs.put(R_INTERSTITIAL_ZONE_ID, new FacebookInterstitialAdController(this, interstitial_placement_id));
        // Registers fixed device ids with AdSettings as test devices before the first load.
        AdSettings.addTestDevice("6e871eae-c9f1-4cf7-97e8-e0d9ec428208");
        AdSettings.addTestDevice("b94485fdccfd811e7d33a52d4c50ed51");
        AdSettings.addTestDevice("e4ce12987cd49e2047fde02922d0d60e");
        AdSettings.addTestDevice("48787de6e3f3ba1ed80ea96084927250");
        AdSettings.addTestDevice("71ad3930-9485-40fb-b27a-129668ec91fa");
        // Each initial load is guarded separately, so a throwing controller is logged and the
        // others still load.
        for(IAdController ctrl : ZONE_IDs.values()){
            try {
                ctrl.requestAd();
            } catch (Throwable e) {
                Log.e(TAG, e.getLocalizedMessage(), e);
            }
        }
    }

    public GameActivityBase accessGameActivity() {
        return m_game_activity;
    }

    /**
     * Logs and rejects any key absent from ZONE_IDs, which after terminate means every key.
     */
    private boolean isValidZone(final String placement) {
        if (!ZONE_IDs.containsKey(placement)) {
            Log.e(TAG, "Error: invalid ad type: [" + placement + "] specified.");
            return false;
        }
        return true;
    }

    public void requestNativeAd(final String placement) {
        // isNativeAdZone always returns false, so this never requests anything.
        if (isNativeAdZone(placement)) {
            requestAd(placement);
        }
    }

    public void requestRewardedVideoAd() {
        requestAd(R_REWARDED_VIDEO_AD_ZONE_ID);
    }

    private void requestAd(final String placement) {
        if (!isValidZone(placement)) {
            return;
        }

        // The zone is validated on the calling thread, but the controller's requestAd runs later
        // on the UI thread.
        m_game_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ZONE_IDs.get(placement).requestAd();
            }
        });
    }

    public boolean isRewardedVideoAdAvailable() {
        return isAdAvailable(R_REWARDED_VIDEO_AD_ZONE_ID);
    }

    private boolean isAdAvailable(final String placement) {
        if (!isValidZone(placement)) {
            return false;
        }

        return ZONE_IDs.get(placement).isAdReady();
    }

    /**
     * Does nothing if no rewarded placement was configured, or after terminate.
     */
    public void showRewardedVideoAd() {
        final String placement = R_REWARDED_VIDEO_AD_ZONE_ID;
        m_game_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Validity is checked inside the runnable, so a terminate that runs before it
                // turns the show into a no-op.
                if (isValidZone(placement))
                    ZONE_IDs.get(placement).show();
            }
        });
    }

    public void terminate() {
        if (!ZONE_IDs.isEmpty()) {
            for (IAdController adCtrlr : ZONE_IDs.values()) {
                adCtrlr.terminate();
            }
            // Clearing after terminating each controller makes later calls behave as if no zone
            // had been configured.
            ZONE_IDs.clear();
        }
    }

    public void onError(final Ad ad, AdError adError) {
        try
        {
            Log.e(TAG, ad.getPlacementId() + " request error: (" + adError.getErrorCode() + "): " + adError.getErrorMessage());
            // The placement id is taken from the SDK Ad and passed to native code on the GL
            // surface thread; any throw while posting is logged.
            m_game_activity.runOnGlSurface(new Runnable() {
                @Override
                public void run() {
                    jniOnAdError(ad.getPlacementId());
                }
            });
        } catch (Throwable e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    public void onAdLoaded() {
        try
        {
            m_game_activity.runOnGlSurface(new Runnable() {
                @Override
                public void run() {
                    // No Ad is supplied to this method, so native code receives an empty
                    // placement.
                    jniOnAdLoaded("");
                }
            });
        } catch (Throwable e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    public void onAdClicked(final Ad ad) {
        try
        {
            m_game_activity.runOnGlSurface(new Runnable() {
                @Override
                public void run() {
                    jniOnAdClicked(ad.getPlacementId());
                }
            });
        } catch (Throwable e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    /**
     * The cast holds because only a FacebookRewardedVideoAdController is ever stored under the
     * rewarded key.
     */
    @Override
    public boolean isRewardedAdShowing() {
        // False when no rewarded zone was configured, or after terminate.
        return ZONE_IDs.containsKey(R_REWARDED_VIDEO_AD_ZONE_ID)
                && (((FacebookRewardedVideoAdController) ZONE_IDs.get(R_REWARDED_VIDEO_AD_ZONE_ID)).isRewardedAdShowing());
    }

    public void showInterstitialAd() {
        Log.d(TAG, "showInterstitialAd()");
        m_game_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Availability is checked again on the UI thread, so a missing or unloaded
                    // interstitial is skipped without error.
                    if(isInterstitialAdAvailable())
                        ZONE_IDs.get(R_INTERSTITIAL_ZONE_ID).show();
                } catch (Throwable e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                }
            }
        });
    }

    public boolean isInterstitialAdAvailable() {
        // A null lookup means no interstitial placement was configured or terminate has run, so
        // the method reports false.
        IAdController adController = ZONE_IDs.get(R_INTERSTITIAL_ZONE_ID);
        if (adController != null) {
            return adController.isAdReady();
        }
        return false;
    }

    // native ad zones are not supported
    private boolean isNativeAdZone(String placement) {
        return false;
    }

    // native ads are not supported, so there is never any info
    public NativeAdInfo getNativeAdInfo(final String placement) {
        return null;
    }

    public boolean isNativeAdAvailable(final String placement) {
        return false;
    }

    /**
     * Declared native; the runnables posted above call these on the GL surface thread.
     */
    public native void jniOnAdError(final String placement);

    public native void jniOnAdLoaded(final String placement);

    public native void jniOnAdClicked(final String placement);
}
