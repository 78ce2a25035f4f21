/*
 * Wraps the Unity Ads SDK for one rewarded and one interstitial placement. The constructor
 * initializes the SDK with a game id read from string resources; if that fails, every other call
 * returns early or returns false. Shows are posted to the UI thread, and the listener reports
 * rewarded results to native code on the GL thread. The volatile rewardedVideoAdShowing flag is
 * set by showRewardedVideoAd and onUnityAdsStart, and cleared on a show exception, finish or
 * error, so isRewardedAdShowing follows a rewarded video from request to end.
 */
package com.selnedor.game.ads;

import android.content.res.Resources;
import android.util.Log;

import com.selnedor.game.shared.GameActivityBase;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

public class UnityAdsSDKSupport
implements
IRewardedAdSupport
{
    /**
     * This value is passed both as the SDK debug flag and as the test-mode argument of initialize.
     */
    private static final boolean IS_TEST_MODE = false;

    private static final String TAG = UnityAdsSDKSupport.class.getName();
    private static final String PLACEMENT_INTERSTITIAL_VIDEO = "video";
    private static final String PLACEMENT_REWARDED_VIDEO = "rewardedVideo";

    private final GameActivityBase gameActivity;
    private final UnityAdsListener adsListener;
    private final SDKConfiguration sdkConfig;

    private boolean m_initialized = false;
    /**
     * It is volatile because it is written on the calling thread, in posted UI runnables and in
     * SDK callbacks, and read from any of them.
     */
    private volatile boolean rewardedVideoAdShowing = false;

    public UnityAdsSDKSupport(GameActivityBase gameActivity) {

        this.gameActivity = gameActivity;
        // SDKConfiguration is built outside the try, so a failure to read the game id leaves the
        // constructor by exception rather than leaving m_initialized false.
        this.sdkConfig = new SDKConfiguration();
        this.adsListener = new UnityAdsListener();

        try {
            UnityAds.setDebugMode(IS_TEST_MODE);
            UnityAds.initialize(gameActivity, sdkConfig.getGameId(), adsListener, IS_TEST_MODE);
            m_initialized = true;
        } catch (Throwable e) {
            m_initialized = false;
            Log.e(TAG, e.getLocalizedMessage(), e);
        }

        // Consent metadata is sent straight after initialize; reconfigureOptions is public so it
        // can be sent again later.
        this.reconfigureOptions();
    }

    //-------------------------------------------------------------------------
    public void reconfigureOptions() {

        if (!m_initialized) {
            return;
        }

        // GDPR (EU citizens privacy and consent)

        try {
            MetaData gdprMetaData = new MetaData(gameActivity);
            // Consent follows isAdPersonalizationEnabled, and commit() hands the values to the
            // SDK. Any SDK error here is only logged.
            gdprMetaData.set("gdpr.consent", gameActivity.isAdPersonalizationEnabled());
            gdprMetaData.commit();
        } catch (Throwable e) {
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }

    //-------------------------------------------------------------------------
    public boolean isRewardedVideoAdAvailable() {

        if (!m_initialized) {
            return false;
        }

        boolean isReady = false;

        try {
            // Any throwable from the SDK counts as not ready.
            isReady = UnityAds.isReady(PLACEMENT_REWARDED_VIDEO);
        }
        catch (Throwable e)
        {
            Log.e(TAG, e.getLocalizedMessage(), e);
            isReady = false;
        }

        return isReady;
    }

    //-------------------------------------------------------------------------
    public boolean isInterstitialVideoAdAvailable() {

        if (!m_initialized) {
            return false;
        }

        boolean isReady = false;

        try {
            isReady = UnityAds.isReady(PLACEMENT_INTERSTITIAL_VIDEO);
        }
        catch (Throwable e)
        {
            Log.e(TAG, e.getLocalizedMessage(), e);
            isReady = false;
        }

        return isReady;
    }

    //-------------------------------------------------------------------------
    public void showRewardedVideoAd() {

        if (!m_initialized) {
            return;
        }

        // The flag is set before the UI post, so isRewardedAdShowing is already true while the
        // show is queued; it is cleared again only if show() throws.
        this.rewardedVideoAdShowing = true;

        gameActivity.runOnUiThread(new Runnable() { public void run() {

            try {
                UnityAds.show(gameActivity, PLACEMENT_REWARDED_VIDEO);
            } catch (Throwable e) {
                Log.e(TAG, e.getLocalizedMessage(), e);
                rewardedVideoAdShowing = false;
            }
        }});
    }

    //-------------------------------------------------------------------------
    public void showInterstitialVideoAd() {

        if (!m_initialized) {
            return;
        }

        // Interstitials are not tracked: no flag is set, and onUnityAdsFinish ignores their
        // placement.
        gameActivity.runOnUiThread(new Runnable() { public void run() {

            try {
                UnityAds.show(gameActivity, PLACEMENT_INTERSTITIAL_VIDEO);
            } catch (Throwable e) {
                Log.e(TAG, e.getLocalizedMessage(), e);
            }
        }});
    }

    //-------------------------------------------------------------------------
    @Override
    public boolean isRewardedAdShowing() {
        return rewardedVideoAdShowing;
    }

    //-------------------------------------------------------------------------
    // UnityAdsListener

    private class UnityAdsListener implements IUnityAdsListener {

        @Override
        public void onUnityAdsReady(String placementId) {
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            // compareTo == 0 is string equality, so only the rewarded placement sets the flag.
            if (placementId.compareTo(PLACEMENT_REWARDED_VIDEO) == 0) {
                rewardedVideoAdShowing = true;
            }
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {

            if (placementId.compareTo(PLACEMENT_REWARDED_VIDEO) != 0) {
                return;
            }

            try {
                // Only COMPLETED grants the reward, delayed 1000 ms on the GL thread; SKIPPED and
                // ERROR both report failure. The flag is cleared below straight away, so it is
                // already false when the delayed reward call runs.
                if (finishState == UnityAds.FinishState.COMPLETED) {
                    gameActivity.runOnGlThreadDelayed(new Runnable() {
                        public void run() {
                            nativeUnityAdsDidCompleteRewardedVideo();
                        }
                    }, 1000);
                }
                else {
                    gameActivity.runOnGlThreadUICritical(new Runnable() {
                        public void run() {
                            nativeUnityAdsFailedRewardedVideo();
                        }
                    });
                }
            }
            catch (Throwable e) {
                Log.e(TAG, e.getLocalizedMessage(), e);
            }

            // Always reset! No failure at this point.
            rewardedVideoAdShowing = false;
        }

        /**
         * The message names no placement, so an error while a rewarded video is showing counts as
         * its failure.
         */
        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {

            // rewarded video failure actions
            if (rewardedVideoAdShowing) {
                try {
                    gameActivity.runOnGlThreadUICritical(new Runnable() {
                        public void run() {
                            nativeUnityAdsFailedRewardedVideo();
                        }
                    });
                }
                catch (Throwable e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                }

                // Reset always
                rewardedVideoAdShowing = false;
            }
        }
    }

    //-------------------------------------------------------------------------
    // SDKConfiguration

    private class SDKConfiguration {

        private static final String RES_TYPE_STRING = "string";

        private static final String RES_GAME_ID = "unityads_game_id";

        private final Resources resources;
        private final String packageName;
        private final String gameId;

        public SDKConfiguration() {
            resources = gameActivity.getResources();
            packageName = gameActivity.getPackageName();
            // getIdentifier returns 0 when unityads_game_id is absent, and getString(0) then
            // throws Resources.NotFoundException.
            gameId = resources.getString(resources.getIdentifier(RES_GAME_ID, RES_TYPE_STRING, packageName));
        }

        public String getGameId() {
            return gameId;
        }
    }

    //-------------------------------------------------------------------------
    // native methods

    public native void nativeUnityAdsDidCompleteRewardedVideo();

    public native void nativeUnityAdsFailedRewardedVideo();
}
