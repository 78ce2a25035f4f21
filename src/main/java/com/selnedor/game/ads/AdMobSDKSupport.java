/*
 * Connects the game's native code to Google Mobile Ads. The constructor takes ad unit IDs and uses
 * them to set up interstitial, interstitial video, rewarded video and per-placement native ads,
 * and the native methods report each outcome back to the game. Ad objects are created and shown on
 * the UI thread through runOnUiThread, while rewarded-video results go to the GL thread through
 * runOnGlThreadUICritical. Each native placement has a NativeAdController, which loads ads with an
 * AdLoader and filters each one through the game's nativeCheckIfAdIsAllowed. Accepted ads go to
 * UnifiedNativeAdTask, which converts their images and wraps a hidden UnifiedNativeAdView in view
 * bridges. Every ad request carries an "npa" extra taken from the activity's personalization
 * setting.
 */
package com.selnedor.game.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.selnedor.game.shared.GameActivityBase;
import com.selnedor.game.shared.RuntimeConfiguration;
import com.selnedor.game.util.BlockingUIThreadTask;
import com.selnedor.game.util.ImageBuffer;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The onResume, onPause and onDestroy overrides let the activity forward its lifecycle to the
 * rewarded video instance, and isRewardedAdShowing reports whether a rewarded video is on screen.
 */
public class AdMobSDKSupport implements IActivityLifecycleEvents,IRewardedAdSupport {
    private static final String TAG = "AdMobSDKSupport";

    private final GameActivityBase gameActivity;
    /**
     * Ad unit IDs indexed by type: 0 banner, 1 interstitial, 2 interstitial video, 3 rewarded; the
     * same array is handed to nativeSetAdMob.
     */
    private final String[] AD_UNIT_IDs;

    /**
     * Index of the rewarded video ID in AD_UNIT_IDs, matching the fourth slot the constructor
     * fills.
     */
    public final static int    RewardedVideoAd_Type = 3;

    public final static String RESOURCE_TYPE = "string";

    public final static String R_BANNER_AD_UNIT_ID                  = "admob_banner_ad_unit_id";
    public final static String R_INTERSTITIAL_AD_UNIT_ID           = "admob_interstitial_ad_unit_id";
    public final static String R_INTERSTITIAL_VIDEO_AD_UNIT_ID     = "admob_interstitial_video_ad_unit_id";
    public final static String R_REWARDED_VIDEO_AD_UNIT_ID         = "admob_rewarded_video_ad_unit_id";

    public final static String R_ADMOB_NATIVE_CUSTOM_AD            = "ADMOB_NATIVE_CUSTOM_AD";
    public final static String R_ADMOB_NATIVE_BANNER_AD_MENU       = "ADMOB_NATIVE_BANNER_AD_MENU";
    public final static String R_ADMOB_NATIVE_BANNER_AD_GAMEPLAY   = "ADMOB_NATIVE_BANNER_AD_GAMEPLAY";
    public final static String R_ADMOB_NATIVE_INTERSTITIAL_AD      = "ADMOB_NATIVE_INTERSTITIAL_AD";

    /**
     * Both are created later by a task the constructor posts to the UI thread, so they stay null
     * until that task runs, or for good when no ID was given; every reader checks for null.
     */
    InterstitialAd interstitialAd   = null;
    InterstitialAd interstitialVideoAd   = null;

    RewardedVideoAd rewardedVideoAd = null;
    /**
     * Set by showRewardedVideoAd just before show() and by onRewardedVideoAdOpened, and cleared
     * when the video closes or show() throws.
     */
    private boolean rewardedVideoAdShowing   = false;
    /**
     * Becomes true only in onRewardedVideoAdLoaded and is cleared on open, close and load failure.
     */
    private boolean rewardedVideoAdAvailable = false;

    /**
     * One controller per native placement tag; only entries with a non-empty tag and a non-empty
     * ID get one, so lookups for any other tag return null.
     */
    Hashtable<String, NativeAdController> nativeAdControllers = new Hashtable<String, NativeAdController>();

    /**
     * Size bounds passed to ImageBuffer.convert for every native icon and image.
     */
    private static final int MIN_SIZE_THRESHOLD = NativeAdInfo.getMinNativeBannerImageSize();
    private static final int MAX_SIZE_THRESHOLD = NativeAdInfo.getMaxNativeBannerImageSize(NativeAdInfo.PROVIDER_GOOGLE);


    /**
     * A single 40x40 layout instance shared by every native ad view added to the activity's
     * content.
     */
    static final FrameLayout.LayoutParams DEFAULT_FRAMELAYOUT_PARAMS = new FrameLayout.LayoutParams(40, 40, Gravity.NO_GRAVITY);

    public AdMobSDKSupport (GameActivityBase gameActivity,
                            final String banner_ad_unit_id,
                            final String interstitial_ad_unit_id,
                            final String interstitial_video_ad_unit_id,
                            final String rewarded_ad_unit_id,
                            final Hashtable<String, String> nativeAdUnitIDs
    )
    {
        this.gameActivity = gameActivity;

        // Runs first so that an ID containing ':' throws a RuntimeException before any ad object
        // is created; nativeAdUnitIDs must not be null because its keys are iterated.
        checkAdUnitsIDs(banner_ad_unit_id, interstitial_ad_unit_id, interstitial_video_ad_unit_id,
                        rewarded_ad_unit_id, nativeAdUnitIDs);

        this.AD_UNIT_IDs = new String[]{
                banner_ad_unit_id,
                interstitial_ad_unit_id,
                interstitial_video_ad_unit_id,
                rewarded_ad_unit_id
        };


        // The setup is posted to the UI thread and this call returns at once, so interstitialAd is
        // still null right after construction.
        if (interstitial_ad_unit_id != null && !interstitial_ad_unit_id.isEmpty()) {
            this.gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        interstitialAd = new InterstitialAd(AdMobSDKSupport.this.gameActivity);
                        interstitialAd.setAdUnitId(interstitial_ad_unit_id);
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                // The next ad is requested as soon as one closes, so an
                                // interstitial is preloading for the next show, and then native
                                // code is told the ad finished.
                                AdMobSDKSupport.this.requestNewAd(interstitialAd);
                                AdMobSDKSupport.this.nativeAdMobDidCompleteInterstitialAd();

                                super.onAdClosed();
                            }

                            @Override
                            public void onAdFailedToLoad(int i) {

                                // A load failure only notifies native code; no new request is
                                // issued from this callback.
                                AdMobSDKSupport.this.nativeAdMobFailedInterstitialAd();

                                super.onAdFailedToLoad(i);
                            }

                            @Override
                            public void onAdLeftApplication() {
                                super.onAdLeftApplication();
                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                            }

                            @Override
                            public void onAdOpened() {
                                super.onAdOpened();
                            }
                        });
                        // First load; each later load is started from onAdClosed.
                        AdMobSDKSupport.this.requestNewAd(interstitialAd);
                    } catch (Throwable t) {
                        Log.e(TAG, t.getLocalizedMessage(), t);
                    }
                }
            });
        }

        // Same setup as the interstitial above, but it reports through the interstitial-video
        // native callbacks.
        if (interstitial_video_ad_unit_id != null && !interstitial_video_ad_unit_id.isEmpty()) {
            this.gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        interstitialVideoAd = new InterstitialAd(AdMobSDKSupport.this.gameActivity);
                        interstitialVideoAd.setAdUnitId(interstitial_video_ad_unit_id);
                        interstitialVideoAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                AdMobSDKSupport.this.requestNewAd(interstitialVideoAd);
                                AdMobSDKSupport.this.nativeAdMobDidCompleteInterstitialVideo();

                                super.onAdClosed();
                            }

                            @Override
                            public void onAdFailedToLoad(int i) {

                                AdMobSDKSupport.this.nativeAdMobFailedInterstitialVideo();
                                super.onAdFailedToLoad(i);
                            }

                            @Override
                            public void onAdLeftApplication() {
                                super.onAdLeftApplication();
                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                            }

                            @Override
                            public void onAdOpened() {
                                super.onAdOpened();
                            }
                        });
                        AdMobSDKSupport.this.requestNewAd(interstitialVideoAd);
                    } catch (Throwable t) {
                        Log.e(TAG, t.getLocalizedMessage(), t);
                    }
                }
            });
        }

        // The rewarded video setup is also posted to the UI thread, inside initRewards.
        initRewards();

        // Each controller starts its first load from its own constructor.
        for (String nativeAdPlacementTag : nativeAdUnitIDs.keySet()) {
            if (nativeAdPlacementTag != null && !nativeAdPlacementTag.isEmpty()) {
                final String nativeAdId = nativeAdUnitIDs.get(nativeAdPlacementTag);

                if (nativeAdId != null && !nativeAdId.isEmpty())
                    nativeAdControllers.put(nativeAdPlacementTag, new NativeAdController(nativeAdPlacementTag, nativeAdId));
            }
        }

        // Passes the four IDs to native code in AD_UNIT_IDs order; null or empty entries are
        // passed as they are.
        nativeSetAdMob(this.AD_UNIT_IDs);
    }

    public void reconfigureOptions ()
    {

    }

    @Override
    public void onResume(Context context) {
        // rewardedVideoAd is created by a posted UI task, so lifecycle calls that arrive before
        // that task runs do nothing.
        if( this.rewardedVideoAd != null)
            this.rewardedVideoAd.resume(context);
    }

    @Override
    public void onPause(Context context) {
        if( this.rewardedVideoAd != null)
            this.rewardedVideoAd.pause(context);
    }

    @Override
    public void onDestroy(Context context) {
        if( this.rewardedVideoAd != null)
            this.rewardedVideoAd.destroy(context);
    }



	/* Rewarded Video Ads */

    @Override
    public boolean isRewardedAdShowing ()
    {
        return this.rewardedVideoAdShowing;
    }

    // - Rewarded Advertisement Interfacing

    public void initRewards() {
        // Skips setup when the rewarded instance already exists or no rewarded ID was configured;
        // the instance is obtained on the UI thread.
        if (rewardedVideoAd == null && AD_UNIT_IDs[RewardedVideoAd_Type] != null && !AD_UNIT_IDs[RewardedVideoAd_Type].isEmpty()) {
            this.gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(AdMobSDKSupport.this.gameActivity);
                        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {

                            // Set by onRewarded and read when the video closes to choose between
                            // the completion and failure callbacks; it is reset only after a
                            // completion is reported.
                            private boolean giveReward = false;

                            @Override
                            public void onRewardedVideoAdLoaded() {
                                Log.i(TAG, "onRewardedVideoAdLoaded");
                                // The flag is set before native code hears about the cached video,
                                // so isRewardedVideoAdAvailable already returns true when that
                                // GL-thread callback runs.
                                rewardedVideoAdAvailable = true;
                                try {
                                    AdMobSDKSupport.this.gameActivity.runOnGlThreadUICritical(new Runnable() {
                                        @Override
                                        public void run() {
                                            nativeAdMobDidCacheRewardedVideo();
                                        }
                                    });
                                } catch (Throwable t) {
                                    Log.e(TAG, t.getLocalizedMessage(), t);
                                }
                            }

                            @Override
                            public void onRewardedVideoAdOpened() {
                                Log.i(TAG, "onRewardedVideoAdOpened");
                                // Called when the ad is opened.
                                rewardedVideoAdShowing = true;
                                rewardedVideoAdAvailable = false;
                            }

                            @Override
                            public void onRewardedVideoStarted() {
                                Log.i(TAG, "onRewardedVideoStarted");
                                // Called when the ad starts playing.
                            }

                            @Override
                            public void onRewardedVideoAdClosed() {
                                // Both flags drop on close, and a new video is requested right
                                // away so one can be cached for the next show.
                                rewardedVideoAdShowing = false;
                                rewardedVideoAdAvailable = false;
                                // Called when the ad is closed.
                                Log.i(TAG, "onRewardedVideoAdClosed");

                                requestRewardedVideo();

                                // Example: a user who watches to the end triggers onRewarded
                                // first, so giveReward is true here and completion is reported; a
                                // user who closes early leaves it false, and the failure callback
                                // runs instead.
                                if (giveReward) {
                                    AdMobSDKSupport.this.gameActivity.runOnGlThreadUICritical(new Runnable() {
                                        @Override
                                        public void run() {
                                            nativeAdMobDidCompleteRewardedVideo();
                                        }
                                    });

                                    giveReward = false;
                                } else {
                                    AdMobSDKSupport.this.gameActivity.runOnGlThreadUICritical(new Runnable() {
                                        @Override
                                        public void run() {
                                            nativeAdMobFailedRewardedVideo();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onRewarded(RewardItem rewardItem) {
                                Log.i(TAG, "onRewarded(" + rewardItem.getType() + ", " + rewardItem.getAmount() + ")");
                                giveReward = true;
                            }

                            @Override
                            public void onRewardedVideoAdLeftApplication() {
                                Log.i(TAG, "onRewardedVideoAdLeftApplication");
                            }

                            @Override
                            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                                Log.i(TAG, "onRewardedVideoAdFailedToLoad(" + errorCode + ")");
                                // Only clears availability; this listener schedules no retry.
                                rewardedVideoAdAvailable = false;
                            }

                            @Override
                            public void onRewardedVideoCompleted() {
                                Log.i(TAG, "onRewardedVideoCompleted()");
                            }
                        });

                        // Initial load; later loads come from onRewardedVideoAdClosed.
                        requestRewardedVideo();
                    } catch (Throwable t) {
                        Log.e(TAG, t.getLocalizedMessage(), t);
                    }
                }
            });
        }
    }

    /**
     * Checks every configured ID, including each native ID whose tag and ID are both non-empty;
     * null and empty IDs pass without error.
     */
    private static void checkAdUnitsIDs(final String banner_ad_unit_id,
                                        final String interstitial_ad_unit_id,
                                        final String interstitial_video_ad_unit_id,
                                        final String rewarded_ad_unit_id,
                                        final Hashtable<String, String> nativeAdUnitIDs)
    {
        assertValid(banner_ad_unit_id);
        assertValid(interstitial_ad_unit_id);
        assertValid(interstitial_video_ad_unit_id);
        assertValid(rewarded_ad_unit_id);

        for (String nativeAdPlacementTag : nativeAdUnitIDs.keySet()) {
            if (nativeAdPlacementTag != null && !nativeAdPlacementTag.isEmpty()) {
                final String nativeAdId = nativeAdUnitIDs.get(nativeAdPlacementTag);

                if (nativeAdId != null && !nativeAdId.isEmpty())
                    assertValid(nativeAdId);
            }
        }
    }

    /**
     * Rejects only IDs that contain ':'. For example, "abc:def" throws, while null passes
     * unchecked.
     */
    private static void assertValid (final String value) {
        if( value != null && value.contains(":"))
            throw new RuntimeException("Error: Invalid ad unit ID(" + value + ")! [contains \":\" symbol]");
    }

    // Interstitial

    private void requestNewAd(InterstitialAd interstitialAd) {
        // A new AdRequest is built on every load so the current personalization setting is read
        // each time; failures are logged and swallowed.
        if (interstitialAd != null) {
            try {
                //ADS: Control of personalization consents

                final String npa =  gameActivity.isAdPersonalizationEnabled()?"0":"1";

                Bundle extras = new Bundle();
                extras.putString("npa", npa);

                interstitialAd.loadAd(new AdRequest.Builder()
                                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                .build()
                );
            } catch (Throwable t) {
                Log.e(TAG, t.getLocalizedMessage(), t);
            }
        }
    }

    // Rewarded Video Ad

    private void requestRewardedVideo() {
        // Needs both the instance and a non-null rewarded ID; the rewarded ID is passed again with
        // every load.
        if (this.rewardedVideoAd != null && AD_UNIT_IDs[RewardedVideoAd_Type] != null) {
            try {
                //ADS: Control of personalization consents

                final String npa =  gameActivity.isAdPersonalizationEnabled()?"0":"1";

                Bundle extras = new Bundle();
                extras.putString("npa", npa);

                AdRequest adRequest = new AdRequest.Builder()
                                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                        .build();
                this.rewardedVideoAd.loadAd(AD_UNIT_IDs[RewardedVideoAd_Type], adRequest);
            } catch (Throwable t) {
                Log.e(TAG, t.getLocalizedMessage(), t);
            }
        }
    }

    // Interface

    public boolean isNativeAdAvailable (String nativeAdPlacementTag) {
        // An unknown tag gives false; for a known tag, the controller's check may start a reload
        // as a side effect.
        NativeAdController controller = nativeAdControllers.get(nativeAdPlacementTag);

        return controller != null && controller.isAdAvailable();
    }

    // Returns null if there is no controller for the placement or no ad has been loaded yet
    public NativeAdInfo getNativeAdInfo (String nativeAdPlacementTag) {
        // The controller also starts a reload here, so every fetch queues a fresh request while
        // returning the ad it currently holds.
        NativeAdController controller = nativeAdControllers.get(nativeAdPlacementTag);

        return controller==null?null:controller.getData();
    }

    public boolean isInterstitialAdAvailable () {
        // The loaded check runs inside a BlockingUIThreadTask, and this method returns that task's
        // result.
        return new BlockingUIThreadTask<Boolean>(gameActivity, false, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return interstitialAd != null && interstitialAd.isLoaded();
            }
        }).execute();
    }

    public boolean isInterstitialVideoAdAvailable () {
        return new BlockingUIThreadTask<Boolean>(gameActivity, false, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return interstitialVideoAd != null && interstitialVideoAd.isLoaded();
            }
        }).execute();
    }

    public boolean isRewardedVideoAdAvailable () {
        // Reads the flag kept by the listener callbacks rather than asking the SDK, so it reflects
        // only load, open, close and failure events.
        return rewardedVideoAd!= null && this.rewardedVideoAdAvailable;
    }

    /**
     * Returns immediately; the availability check and the show happen later on the UI thread, and
     * nothing is shown when no interstitial is loaded.
     */
    public void showInterstitialAd () {
        Log.d(TAG, "showInterstitialAd()");

        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (AdMobSDKSupport.this.isInterstitialAdAvailable())
                        AdMobSDKSupport.this.interstitialAd.show();
                } catch (Throwable t) {
                    Log.e(TAG, t.getLocalizedMessage(), t);
                }
            }
        });
    }

    /**
     * Same flow as showInterstitialAd, for the video interstitial.
     */
    public void showInterstitialVideoAd () {
        Log.d(TAG, "showInterstitialVideoAd()");

        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (AdMobSDKSupport.this.isInterstitialVideoAdAvailable())
                        AdMobSDKSupport.this.interstitialVideoAd.show();
                } catch (Throwable t) {
                    Log.e(TAG, t.getLocalizedMessage(), t);
                }
            }
        });
    }

    public void showRewardedVideoAd () {
        Log.d(TAG, "showRewardedVideoAd()");

        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (AdMobSDKSupport.this.isRewardedVideoAdAvailable()) {
                        // The flag is set before show() so isRewardedAdShowing is already true
                        // before onRewardedVideoAdOpened arrives; the catch below resets it if
                        // show() throws.
                        AdMobSDKSupport.this.rewardedVideoAdShowing = true;
                        AdMobSDKSupport.this.rewardedVideoAd.show();
                    }
                } catch (Throwable t) {
                    Log.e(TAG, t.getLocalizedMessage(), t);

                    AdMobSDKSupport.this.rewardedVideoAdShowing = false;
                }
            }
        });
    }

    /**
     * Implemented in native code through JNI. The methods below report each ad outcome to the
     * game, and nativeSetAdMob receives the configured IDs.
     */
    public native void nativeSetAdMob (String... adMobRequestedKeys);

    public native void nativeAdMobDidCompleteInterstitialAd ();
    public native void nativeAdMobFailedInterstitialAd ();

    public native void nativeAdMobDidCompleteInterstitialVideo ();
    public native void nativeAdMobFailedInterstitialVideo ();

    public native void nativeAdMobDidCompleteRewardedVideo ();
    public native void nativeAdMobFailedRewardedVideo ();
    public native void nativeAdMobDidCacheRewardedVideo ();


    /**
     * Receives the converted ad from UnifiedNativeAdTask once conversion has finished.
     */
    private interface NativeAdListener {
        void onNativeAdLoaded(NativeAdInfo nativeAdInfo);
    }

    /**
     * Owns one placement's AdLoader and its latest converted ad, and reloads when the ad is
     * missing or too old.
     */
    class NativeAdController implements NativeAdListener {
        /**
         * 15000 ms is the minimum gap between reloads that isAdAvailable starts while no ad is
         * held; 30 * 60 * 1000 = 1800000 ms is the age at which a held ad counts as expired.
         */
        public static final double AD_AVAILABILITY_MILLIS_THRESHOLD = 15000.0;
        public static final double AD_EXPIRATION_TIME_MILLIS_THRESHOLD = 30.0 * 60.0 * 1000.0;

        /**
         * adLoadedTimestamp is stamped when an ad passes the filter; adAvailabilityTimestamp
         * records the last availability check that either succeeded or started a reload.
         */
        double adLoadedTimestamp = 0.0;
        double adAvailabilityTimestamp = 0.0;

        boolean allowVerticalBanners = false;

        /**
         * Guards the nativeAdInfo reference shared by onNativeAdLoaded and getData.
         */
        Object syncLock = new Object();

        NativeAdInfo nativeAdInfo = null;

        AdLoader adLoader = null;

        public NativeAdController (final String placement, final String adId) {
            if( adId != null && !adId.isEmpty() ) {
                try {
                    final NativeAdController listener = this;
                    AdLoader.Builder builder = new AdLoader.Builder(gameActivity, adId);

                    // Requests unified native ads with landscape images, AdChoices in the top
                    // right corner and a single image.
                    adLoader = builder
                            .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                                @Override
                                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                                    String filteredOutReason = checkIfAdIsAllowed(unifiedNativeAd);

                                    // An empty reason means the ad is allowed; in debug builds a
                                    // filtered ad is still converted and carries its reason in
                                    // filtered_out_reason.
                                    if(filteredOutReason.isEmpty() || RuntimeConfiguration.IS_DEBUG ) {
                                        // stored the ad loaded time for later rejecting ad if too long stored
                                        adLoadedTimestamp = System.currentTimeMillis();

                                        // Conversion runs in a background task, and its result
                                        // reaches onNativeAdLoaded when the task completes.
                                        new UnifiedNativeAdTask(unifiedNativeAd, filteredOutReason, listener).execute();
                                    }
                                }
                            })
                            .withAdListener(new AdListener() {
                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                    super.onAdFailedToLoad(errorCode);
                                }

                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();
                                }


                                @Override
                                public void onAdLeftApplication() {
                                    super.onAdLeftApplication();
                                }
                            })
                            .withNativeAdOptions(new NativeAdOptions.Builder()
                                    .setImageOrientation(NativeAdOptions.ORIENTATION_LANDSCAPE)
                                    .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT)
                                    .setRequestMultipleImages(false)
                                    .build())
                            .build();

                    // If building the loader throws, adLoader stays null and reload does nothing
                    // for this placement from then on.
                    reload();
                } catch(Throwable t) {
                    Log.e(TAG, t.getLocalizedMessage(), t);
                }
            }
        }

        @Override
        public void onNativeAdLoaded(NativeAdInfo nativeAdInfo) {
            synchronized (syncLock) {
                // The previous ad is cleared before it is replaced; a null result from a failed
                // task also replaces it, leaving the controller with no ad.
                if (this.nativeAdInfo != null) {
                    this.nativeAdInfo.clear();
                    this.nativeAdInfo = null;
                }

                this.nativeAdInfo = nativeAdInfo;
            }
        }

        /**
         * Returns null for a null view; otherwise it wraps the view and adds it to the activity's
         * content through registerView.
         */
        private AdMobNativeAdViewBridge buildRegisteredAdViewBridge(GameActivityBase gameActivity, final View view) {
            if( view == null )
                return null;

            AdMobNativeAdViewBridge bridge = new AdMobNativeAdViewBridge(gameActivity, view);

            bridge.registerView();

            return bridge;
        }

        /**
         * Example: an ad loaded at t=0 is reported available until t=1800000; a call after that
         * reloads and returns false. Because adLoadedTimestamp moves only when a new ad is
         * accepted, every later call also reloads until a new ad arrives.
         */
        public boolean isAdAvailable () {
            final double now = System.currentTimeMillis();
            if( this.nativeAdInfo != null) {
                if ((now - this.adLoadedTimestamp) > AD_EXPIRATION_TIME_MILLIS_THRESHOLD) { // check if older than AD_EXPIRATION_TIME_MILLIS_THRESHOLD, then ad is obsolete
                    Log.i(TAG, "Refresh banner info");

                    reload();

                    return false;
                }

                // Records this successful check; that same timestamp later limits how soon a no-ad
                // reload can happen.
                adAvailabilityTimestamp = now;
                return true;
            }

            // no native ad yet: request a new one at most every AD_AVAILABILITY_MILLIS_THRESHOLD

            if( (now - this.adAvailabilityTimestamp) > AD_AVAILABILITY_MILLIS_THRESHOLD ) {
                // With no ad, the first check reloads because the timestamp starts at 0. After a
                // reload at t, calls at t+1000 or t+9000 do nothing, and a call at t+16000 reloads
                // again.
                adAvailabilityTimestamp = now;

                reload();
            }

            return false;
        }

        /**
         * Does nothing without a loader; otherwise it builds the request and starts the load
         * inside an AsyncTask, logging any failure.
         */
        private void reload () {
            if( adLoader == null )
                return;

            new AsyncTask<Void, Void, Void>(){
                protected Void doInBackground(Void... unused) {
                    try {
                        //ADS: Control of personalization consents
                        final String npa =  gameActivity.isAdPersonalizationEnabled()?"0":"1";

                        Bundle extras = new Bundle();
                        extras.putString("npa", npa);

                        AdRequest adRequest = new AdRequest.Builder()
                                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                .build();

                        // Start loading ads here...
                        adLoader.loadAd(adRequest);
                    } catch (Throwable t) {
                        Log.e(TAG, t.getLocalizedMessage(), t);
                    }

                    return null;
                }
            }.execute();
        }

        /**
         * Returns "" (allowed) when the ad or the activity is missing or the activity is not
         * ready, so such ads skip the game's filter.
         */
        private String checkIfAdIsAllowed (final UnifiedNativeAd ad) {
            if( ad == null ||
                gameActivity == null ||
                !gameActivity.isReady())
                return "";

            final String provider = "G";

            // These defaults remain for anything that cannot be read, so the game sees zero sizes
            // or a zero aspect when no image or video applies.
            String adText = "";
            int imageWidth = 0;
            int imageHeight = 0;
            float videoAspect = 0.0f;

            try {
                adText = ad.getHeadline()+" "+ad.getBody()+" "+ad.getCallToAction();
                List<NativeAd.Image> images = ad.getImages();

                // The cover image size is taken from the first image, and only while vertical
                // banners are disallowed.
                if( !allowVerticalBanners && images != null && !images.isEmpty() ) {
                    NativeAd.Image image = images.get(0);
                    if( image != null ) {
                        final Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();

                        imageWidth = bitmap.getWidth();
                        imageHeight = bitmap.getHeight();
                    }
                }

                if( ad.getVideoController().hasVideoContent() ) {

                    videoAspect = ad.getVideoController().getAspectRatio();

                    // A video with aspect ratio 0 is rejected here with a fixed reason, without
                    // asking the game.
                    if( videoAspect == 0 )
                        return "[FILTERED:VID_ASPECT_0]";
                }

            } catch (Throwable t) {
                Log.e(TAG, t.getLocalizedMessage(), t);
                // On any error the text is dropped, but any image size already read is kept.
                adText = "";
            }

            Log.i(TAG, "checkIfAdIsAllowed(" + adText + " | coverImage[" + imageWidth + "," + imageHeight + "] | videoAspect: " + videoAspect + " | aVB: " + allowVerticalBanners + " | provider: " + provider + ")");
            // The game makes the decision, and onUnifiedNativeAdLoaded accepts the ad only when
            // the returned reason is empty.
            return gameActivity.nativeCheckIfAdIsAllowed(adText, imageWidth, imageHeight, videoAspect, allowVerticalBanners, provider);
        }

        /**
         * Starts a reload on every call, then returns the current ad under the lock; the result
         * may be null.
         */
        NativeAdInfo getData() {

            reload();

            synchronized (syncLock) {
                return this.nativeAdInfo;
            }
        }
    }

    /**
     * Converts a loaded UnifiedNativeAd into NativeAdInfo off the UI thread, then delivers it to
     * the listener in onPostExecute on the UI thread.
     */
    private class UnifiedNativeAdTask extends AsyncTask<Void, Void, NativeAdInfo> {

        public UnifiedNativeAdTask(UnifiedNativeAd unifiedNativeAd,
                                   String filteredOutReason,
                                   NativeAdListener listener) {
            this.listener = listener;
            this.unifiedAd = unifiedNativeAd;
            this.filterReason = filteredOutReason;
        }

        private NativeAdListener listener;
        private UnifiedNativeAd unifiedAd;
        private String filterReason;

        @Override
        protected NativeAdInfo doInBackground(Void... unused) {

            try {
                final NativeAdInfo nativeAdInfo = new NativeAdInfo();

                nativeAdInfo.provider = NativeAdInfo.PROVIDER_GOOGLE;

                nativeAdInfo.filtered_out_reason = filterReason;
                // The icon is scaled without keeping its aspect ratio; the images keep theirs, and
                // at most one image is converted.
                nativeAdInfo.icon = convertNativeAdImage(unifiedAd.getIcon(), false);
                nativeAdInfo.images = convertNativeAdImageList(unifiedAd.getImages(), true);

                // The bridges start as null and are filled in by the UI task below, because views
                // must be built on the UI thread.
                nativeAdInfo.ad_view_bridge = null;
                nativeAdInfo.media_view_bridge = null;

                nativeAdInfo.video_aspect_x_to_y = unifiedAd.getVideoController() != null ? unifiedAd.getVideoController().getAspectRatio() : 0.0f;

                if (unifiedAd.getBody() != null)
                    nativeAdInfo.body = unifiedAd.getBody().toString();

                if (unifiedAd.getHeadline() != null)
                    nativeAdInfo.title = unifiedAd.getHeadline().toString();

                if (unifiedAd.getCallToAction() != null)
                    nativeAdInfo.call_to_action = unifiedAd.getCallToAction().toString();

                // Builds an invisible UnifiedNativeAdView, adds it to the activity, wraps both it
                // and its MediaView in bridges, and then wakes the waiting background thread.
                final Runnable uiTask = new Runnable() {
                    @Override
                    public void run () {
                        try {
                            UnifiedNativeAdView unifiedAdView = buildNativeAdView(gameActivity, unifiedAd, View.INVISIBLE);

                            if( unifiedAdView != null ) {
                                AdMobNativeAdViewBridge adViewBridge = new AdMobNativeAdViewBridge(gameActivity, unifiedAdView);

                                adViewBridge.registerView();

                                nativeAdInfo.ad_view_bridge = adViewBridge;
                                nativeAdInfo.media_view_bridge = new AdMobMediaViewBridge(gameActivity, unifiedAdView.getMediaView());
                            }
                        } catch (Throwable t) {
                            Log.e(TAG, t.getLocalizedMessage(), t);
                        }

                        // Locks the runnable itself, which is the object the background thread
                        // waits on.
                        synchronized (this) {
                            notify();
                        }
                    }
                };

                // The lock is taken before posting so that notify cannot run before wait starts;
                // wait releases the lock while blocked. If the UI task takes longer than 500 ms,
                // the info is returned with null bridges, and the task still writes them into the
                // same object later.
                synchronized (uiTask) {
                    gameActivity.runOnUiThread(uiTask);

                    try {
                        uiTask.wait(500); // Wait for 1/2 second
                    } catch (InterruptedException ignored) {
                    }
                }

                return nativeAdInfo;
            } catch (Exception ex) {
                Log.e("UnifiedNativeAdTask", ex.getLocalizedMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute (NativeAdInfo data) {
            // Runs on the UI thread, so the controller's stored ad is replaced there.
            if (listener != null)
                listener.onNativeAdLoaded(data);
        }
    }

    /**
     * Returns null unless the image is backed by a BitmapDrawable that holds a bitmap; otherwise
     * the bitmap is scaled into an ImageBuffer within the size bounds.
     */
    private static ImageBuffer convertNativeAdImage (final NativeAd.Image image, boolean keepAspectRatio) {
        if (image == null)
            return null;

        if (!(image.getDrawable() instanceof BitmapDrawable))
            return null;

        final Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();

        if( bitmap == null )
            return null;

        return ImageBuffer.convert(bitmap, MIN_SIZE_THRESHOLD, MAX_SIZE_THRESHOLD, keepAspectRatio);
    }

    /**
     * Stops at the first image that converts, so the list holds zero or one element and is never
     * null.
     */
    private static ArrayList<ImageBuffer> convertNativeAdImageList (List<NativeAd.Image> images, boolean keepAspectRatio) {
        ArrayList<ImageBuffer> list = new ArrayList<>();

        if (images != null) {
            for (NativeAd.Image image : images) {
                final ImageBuffer imageBuffer = convertNativeAdImage(image, keepAspectRatio);

                if (imageBuffer != null) {
                    list.add(imageBuffer);
                    break;
                }
            }
        }

        return list;
    }

    /**
     * Bridge for the MediaView inside a native ad view; setPosition takes window coordinates.
     */
    class AdMobMediaViewBridge extends NativeAdViewBridge
    {
        public AdMobMediaViewBridge(GameActivityBase gameActivity, final View adView) {
            super(gameActivity, adView);
        }

        @Override
        public void setPosition(int xOrigin, int yOrigin, int width, int height) {
            if( adView != null ) {
                final int[] location = new int[2];

                ((View) adView.getParent()).getLocationInWindow(location);

                // Converts to the parent's coordinates: with the parent at (100, 50) in the
                // window, a request at (300, 200) becomes (200, 150).
                xOrigin -= location[0];
                yOrigin -= location[1];

                super.setPosition(xOrigin, yOrigin, width, height);
            }
        }
    }

    /**
     * Bridge for the whole native ad view; it adds the view to the activity and destroys it
     * through the bridge.
     */
    class AdMobNativeAdViewBridge extends NativeAdViewBridge
    {
        public AdMobNativeAdViewBridge(GameActivityBase gameActivity, final View adView) {
            super(gameActivity, adView);
        }

        private boolean isValidAdView() {
            synchronized (syncLock) {
                return adView != null && adView instanceof UnifiedNativeAdView;
            }
        }

        /**
         * Only a UnifiedNativeAdView is added, using the shared 40x40 default layout.
         */
        public void registerView () {
            if( isValidAdView() )
                gameActivity.addContentView(adView, DEFAULT_FRAMELAYOUT_PARAMS);
        }

        @Override
        public void beforeDestroy() {
            // Destroys the UnifiedNativeAdView when the bridge's beforeDestroy hook runs.
            if( isValidAdView() )
                ((UnifiedNativeAdView)adView).destroy();
        }
    }

    /**
     * Each child view gets a transparent background and is registered with the ad view as its
     * media, icon, headline or call-to-action view before setNativeAd binds the ad.
     */
    private static UnifiedNativeAdView buildNativeAdView (final Context context,
                                                          final UnifiedNativeAd unifiedNativeAd,
                                                          int visibility)
    {
        UnifiedNativeAdView adView = new UnifiedNativeAdView(context);

        adView.setLayoutParams(new FrameLayout.LayoutParams(40, 40, Gravity.NO_GRAVITY));

        MediaView mediaView = new MediaView(adView.getContext());
        Button ctaView = new Button(adView.getContext());
        TextView headlineView = new TextView(adView.getContext());
        ImageView iconView = new ImageView(adView.getContext());

        iconView.setBackgroundColor(0);
        headlineView.setBackgroundColor(0);
        ctaView.setBackgroundColor(0);
        mediaView.setBackgroundColor(0);

        adView.addView(mediaView);
        adView.addView(iconView);
        adView.addView(headlineView);
        adView.addView(ctaView);

        adView.setMediaView(mediaView);
        adView.setIconView(iconView);
        adView.setHeadlineView(headlineView);
        adView.setCallToActionView(ctaView);

        // The view and its children are visible while the ad is bound; the caller's visibility is
        // applied only after setNativeAd.
        adView.setVisibility(View.VISIBLE);

        iconView.setVisibility(View.VISIBLE);
        headlineView.setVisibility(View.VISIBLE);
        ctaView.setVisibility(View.VISIBLE);
        mediaView.setVisibility(View.VISIBLE);

        adView.setNativeAd(unifiedNativeAd);

        adView.setVisibility(visibility);

        return adView;
    }

}
