/*
 * Adds the ad layer to the game activity. In onCreate it starts Chartboost, and also the Google
 * Mobile Ads SDK when an AdMob app id resource exists; it then passes the activity lifecycle on to
 * both SDKs and offers show and availability checks for three fixed Chartboost locations. An inner
 * Chartboost delegate mostly logs, but it tracks whether a rewarded video finished and reports
 * completion, failure or caching to native code on the GL thread. setBannerVisible posts its work
 * to the UI thread, where the AdMob banner is created when shown and destroyed when hidden. The
 * native methods declared here carry ad and game events to the native engine.
 */
package com.selnedor.game.shared;

import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.selnedor.game.IFilesExtractionObserver;
import com.selnedor.game.IFramePainter;
import com.selnedor.game.IScreenOffReaction;

public abstract class GameActivityBase extends GameActivityBaseCore
		implements SensorEventListener, IFilesExtractionObserver, IFramePainter, IScreenOffReaction {
    
    /**
     * initChartboost reads this flag to restrict Chartboost data collection; initChartboost runs
     * inside onCreate, so a change made after that does not reach Chartboost.
     */
    private boolean isAdPersonalizationEnabled =false;
    
    public boolean isAdPersonalizationEnabled() {
        return isAdPersonalizationEnabled;
    }
    /**
     *
     * @param isEnabled change to true or false before any AD request call
     */
    public void allowPersonalizedAds(boolean isEnabled) {
        this.isAdPersonalizationEnabled = isEnabled;
    }

    /**
     * Empty by default; subclasses override it to add their own work.
     */
    public void onAfterInit()
	{
		
	}
	
	/**
	 * Resource ids of the Chartboost app id and signature strings. They must hold valid string ids
	 * before onCreate, because initChartboost resolves them with getString during it.
	 */
	public static int R_APP_CHARTBOOST_ID;
	public static int R_APP_CHARTBOOST_SIGNATURE;
	
	
	/**
	 * Besides logging, only the rewarded-video callbacks act; they forward results to native code
	 * through runOnGlThreadUICritical.
	 */
	private ChartboostDelegate chartboost_delegate = new ChartboostDelegate(){
		
		private final String DELEGATE_TAG = "ChartboostDelegate";
		
		// Set only by didCompleteRewardedVideo, and cleared before each rewarded display and on a
		// load failure; didCloseRewardedVideo reads it to tell a finished video from one closed
		// early.
		private boolean m_rewarded_video_completely_watched = false;
		
		// Every should* callback returns true, so Chartboost may request and display every
		// interstitial, more-apps and rewarded ad without a veto from the app.
		@Override
		public boolean shouldRequestInterstitial(String location) {
			Log.d(DELEGATE_TAG, "SHOULD REQUEST INTERSTITIAL '" + (location != null ? location : "null"));
			return true;
		}
		
		@Override
		public boolean shouldDisplayInterstitial(String location) {
			Log.d(DELEGATE_TAG, "SHOULD DISPLAY INTERSTITIAL '" + (location != null ? location : "null"));
			return true;
		}
		
		@Override
		public void didCacheInterstitial(String location) {
			Log.d(DELEGATE_TAG, "DID CACHE INTERSTITIAL '" + (location != null ? location : "null"));
		}
		
		@Override
		public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
			Log.d(DELEGATE_TAG, "DID FAIL TO LOAD INTERSTITIAL '" + (location != null ? location : "null") + " Error: " + error.name());
		}
		
		@Override
		public void didDismissInterstitial(String location) {
			Log.d(DELEGATE_TAG, "DID DISMISS INTERSTITIAL: " + (location != null ? location : "null"));	
		}
		
		@Override
		public void didCloseInterstitial(String location) {
			Log.d(DELEGATE_TAG, "DID CLOSE INTERSTITIAL: " + (location != null ? location : "null"));
		}
		
		@Override
		public void didClickInterstitial(String location) {
			Log.d(DELEGATE_TAG, "DID CLICK INTERSTITIAL: " + (location != null ? location : "null"));
		}
		
		@Override
		public void didDisplayInterstitial(String location) {
			Log.d(DELEGATE_TAG, "DID DISPLAY INTERSTITIAL: " + (location != null ? location : "null"));
		}
		
		//
		// MoreApps delegate methods
		//
		
		@Override
		public boolean shouldRequestMoreApps(String location) {
			Log.d(DELEGATE_TAG, "SHOULD REQUEST MORE APPS: " + (location != null ? location : "null"));
			return true;
		}
		
		@Override
		public boolean shouldDisplayMoreApps(String location) {
			Log.d(DELEGATE_TAG, "SHOULD DISPLAY MORE APPS: " + (location != null ? location : "null"));
			return true;
		}
		
		@Override
		public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
			Log.d(DELEGATE_TAG, "DID FAIL TO LOAD MOREAPPS " + (location != null ? location : "null") + " Error: " + error.name());
		}
		
		@Override
		public void didCacheMoreApps(String location) {
			Log.d(DELEGATE_TAG, "DID CACHE MORE APPS: " + (location != null ? location : "null"));
		}
		
		@Override
		public void didDismissMoreApps(String location) {
			Log.d(DELEGATE_TAG, "DID DISMISS MORE APPS " + (location != null ? location : "null"));
		}
		
		@Override
		public void didCloseMoreApps(String location) {
			Log.d(DELEGATE_TAG, "DID CLOSE MORE APPS: " + (location != null ? location : "null"));
		}
		
		@Override
		public void didClickMoreApps(String location) {
			Log.d(DELEGATE_TAG, "DID CLICK MORE APPS: " + (location != null ? location : "null"));
		}
		
		@Override
		public void didDisplayMoreApps(String location) {
			Log.d(DELEGATE_TAG, "DID DISPLAY MORE APPS: " + (location != null ? location : "null"));
		}
		
		@Override
		public void didFailToRecordClick(String uri, CBError.CBClickError error) {
			Log.d(DELEGATE_TAG, "DID FAILED TO RECORD CLICK " + (uri != null ? uri : "null") + ", error: " + error.name());
		}
		
		@Override
		public boolean shouldDisplayRewardedVideo(String location) {
			Log.d(DELEGATE_TAG, String.format("SHOULD DISPLAY REWARDED VIDEO: '%s'", location == null ? "null" : location));
			// Reset at the start of each display so that an earlier completion cannot count for
			// this video.
			m_rewarded_video_completely_watched = false;
			return true;
		}
		
		@Override
		public void didCacheRewardedVideo(final String location) {
			Log.d(DELEGATE_TAG, String.format("DID CACHE REWARDED VIDEO: '%s'", location == null ? "null" : location));
			// Only this forward is wrapped, so an error thrown while posting to the GL thread is
			// logged instead of escaping into the SDK callback.
			try {
				runOnGlThreadUICritical(new Runnable() { @Override public void run() {nativeChartboostDidCacheRewardedVideo();}});
			} catch (Throwable tt) {
				Log.e(DELEGATE_TAG, tt.getLocalizedMessage(), tt);
			}
		}
		
		@Override
		public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
			Log.d(DELEGATE_TAG, String.format("DID FAIL TO LOAD REWARDED VIDEO: '%s', Error:  %s", location == null ? "null" : location, error.name()));
			m_rewarded_video_completely_watched = false;
		}
		
		@Override
		public void didDismissRewardedVideo(String location) {
			Log.d(DELEGATE_TAG, String.format("DID DISMISS REWARDED VIDEO '%s'", location == null ? "null" : location));
		}
		
		@Override
		public void didCloseRewardedVideo(String location) {
			Log.d(DELEGATE_TAG, String.format("DID CLOSE REWARDED VIDEO '%s'", location == null ? "null" : location));
			
			// If the video closes without a prior completion, for example when the user skips it
			// halfway, native code is told it failed; after a completion the close sends nothing
			// more.
			if (!m_rewarded_video_completely_watched) {
				//it is an error callback
				runOnGlThreadUICritical(new Runnable() { @Override public void run() {nativeChartboostFailedRewardedVideo();}});
			}
			
		}
		
		@Override
		public void didClickRewardedVideo(String location) {
			Log.d(DELEGATE_TAG, String.format("DID CLICK REWARDED VIDEO '%s'", location == null ? "null" : location));
		}
		
		@Override
		public void didCompleteRewardedVideo(final String location, final int the_reward) {
			Log.d(DELEGATE_TAG, String.format("DID COMPLETE REWARDED VIDEO '%s' FOR REWARD %d", location == null ? "null" : location, the_reward));
			m_rewarded_video_completely_watched = true;
			// The flag is set before the reward is forwarded, so the close callback that follows
			// does not also report a failure.
			runOnGlThreadUICritical(new Runnable() { @Override public void run() {nativeChartboostDidCompleteRewardedVideo(the_reward);}});
		}
		
		@Override
		public void didDisplayRewardedVideo(String location) {
			Log.d(DELEGATE_TAG, String.format("DID DISPLAY REWARDED VIDEO '%s' FOR REWARD", location));
		}

		@Override
		public void willDisplayVideo(String location) {
			Log.d(DELEGATE_TAG, String.format("WILL DISPLAY VIDEO '%s", location));
		}
	};
	/**
	 * The three Chartboost locations. The video location is cached and shown through the
	 * interstitial API; only the rewarded location uses the rewarded-video API.
	 */
	protected final String chartboost_location_interstitial = "Home Screen";
	protected final String chartboost_location_video = "Startup";
	protected final String chartboost_location_rewarded_video = "Main Menu";
	
	
	// ads
	private AdView m_adView = null;
	private InterstitialAd m_interstitialAd = null;
	/**
	 * The requested banner visibility. setBannerVisible writes it on the caller's thread, and its
	 * Runnable reads it later on the UI thread.
	 */
	private int m_adViewVisible = AdView.GONE;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
        // Chartboost is set up before AdMob, and this fixes its data-collection restriction, so
        // allowPersonalizedAds has to be called before this point to count.
        initChartboost();
		// init ads for admob SDK

        int google_ads_id = getResources().getIdentifier("app_admob_id", "string",
                getPackageName());
        // getIdentifier returns 0 when no app_admob_id string resource exists, so such apps skip
        // AdMob initialisation altogether.
        if (google_ads_id != 0) { //admob found
            String admob_app_id = getString(google_ads_id);
            MobileAds.initialize(getApplicationContext(), admob_app_id);
        }
	}

	/**
	 * Returns the smart-banner size in pixels, scaled by screenResolutionChangeAspect, or 0 by 0
	 * when the banner is disabled.
	 */
	protected Point getAdMobBannerSize() {
		Point retval = new Point(0, 0);
        if (!inner_disable_ad_banner()) {
            int smart_banner_original_width = AdSize.SMART_BANNER.getWidthInPixels(this);
            int smart_banner_original_height = AdSize.SMART_BANNER.getHeightInPixels(this);
            Log.d("AdMob", "smart_banner_original(" + " w:" + smart_banner_original_width + ", h: " + smart_banner_original_height + ")");

            float smart_banner_scaled_width_f = smart_banner_original_width * screenResolutionChangeAspect().x;
            float smart_banner_scaled_height_f = smart_banner_original_height * screenResolutionChangeAspect().y;

            // The casts truncate. For example, a banner 1080 by 168 with an aspect of 0.5 by 0.75
            // gives 540 by 126, and a width of 75 at 0.5 gives 37, not 38.
            int smart_banner_scaled_width = (int) (smart_banner_scaled_width_f);
            int smart_banner_scaled_height = (int) (smart_banner_scaled_height_f);

            Log.d("AdMob", "smart_banner_scaled(" + " w:" + smart_banner_scaled_width + ", h: " + smart_banner_scaled_height + ")");
            retval = new Point(smart_banner_scaled_width, smart_banner_scaled_height);
        }
		return retval;
	}
    
    /**
     * Leaves the banner alone while the splash screen or the full-screen WebView is showing;
     * otherwise the banner is shown only when both native switches are true.
     */
    private void updateBannerVisibility()
    {
        if (isSplashScreenVisible()) {
            return ;
        }
        
        if (m_webView != null && m_webView.isShown())
        {
            //popup shown, we don't want to set the visibility for the banner;
            return;
        }
        
		setBannerVisible(nativeJavaBannerAdsEnabled()&& nativeShouldShowBannerCurrently());
    }
	
	@Override
    protected void onPause() {
		// The banner is paused before the activity's own pause, and resumed only after
		// super.onResume.
		if (m_adView != null) {
			m_adView.pause();
		}
		
        super.onPause();
        Chartboost.onPause(this);
    }
	
	@Override
    protected void onResume() {
    	super.onResume();

    	if (m_adView != null) {
			m_adView.resume();
		}
    	
		Chartboost.onResume(this);
    }

	@Override
	protected void onPostResume()
	{
		// After the base resume, each of the three locations that has no ad ready is cached; the
		// has* checks avoid asking again for an ad already cached.
		super.onPostResume();
		
		// cache it first for chartboost
		if (!Chartboost.hasInterstitial(chartboost_location_interstitial)) Chartboost.cacheInterstitial(chartboost_location_interstitial);
		if (!Chartboost.hasInterstitial(chartboost_location_video)) Chartboost.cacheInterstitial(chartboost_location_video);
		if (!Chartboost.hasRewardedVideo(chartboost_location_rewarded_video)) Chartboost.cacheRewardedVideo(chartboost_location_rewarded_video);

	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		// notify chartboost service
		Chartboost.onStart(this);

		// The same caching as in onPostResume, done after Chartboost.onStart, so ads are requested
		// on each start as well as each resume.
		if (!Chartboost.hasInterstitial(chartboost_location_video)) Chartboost.cacheInterstitial(chartboost_location_video);
		if (!Chartboost.hasInterstitial(chartboost_location_interstitial)) Chartboost.cacheInterstitial(chartboost_location_interstitial);
		if (!Chartboost.hasRewardedVideo(chartboost_location_rewarded_video)) Chartboost.cacheRewardedVideo(chartboost_location_rewarded_video);
		
	}
	
	@Override
	protected void onStop()
	{
		// notify chartboost service 
		Chartboost.onStop(this);
		
		super.onStop();
	}
	
	
	@Override
	protected void onDestroy()
	{
		if (m_adView != null) {
			m_adView.destroy();
		}
		
		// The banner is destroyed first. A failure in Chartboost.onDestroy is only logged, so
		// super.onDestroy still runs.
		try {
            Chartboost.onDestroy(this);
        } catch (Exception e) {
            Log.e("Chartboost.onDestroy : ", String.valueOf(e.getMessage()));
        }
		
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// notify chartboost service
		if (Chartboost.onBackPressed()) {
			// If true is returned, the Activity will not finish.
		} else {
		  // If false is returned, The Activity should
		  // finish like it normally would.
		  super.onBackPressed();
		}
	}


	@Override
	public void setBannerVisible(final boolean isVisible)
	{
        // A request to show is dropped while native banner ads are disabled, but a request to hide
        // always goes through, so the banner can still be removed.
        if (!nativeJavaBannerAdsEnabled() && isVisible) {//should always set visibility to false if banner ads are not active
            return;
        }
		m_adViewVisible = (isVisible) ? AdView.VISIBLE : AdView.GONE;
		
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Log.v("app", "Set Visibility: " + m_adViewVisible);

				// The show path only builds a banner when none exists; if one is already there
				// nothing changes, because hiding destroys the banner instead of only making it
				// invisible.
				if (isVisible && !inner_disable_ad_banner()) // we show the banner
				{
					if (m_adView == null) {
						// Create the adView
						m_adView = new AdView(GameActivityBase.this);
						// R_APP_GOOGLE_ADS_ID must name the string resource that holds the ad unit
						// id.
						m_adView.setAdUnitId(getString(R_APP_GOOGLE_ADS_ID));
						// Portrait gets a smart banner pinned to the top; any other requested
						// orientation gets a standard banner at the bottom. Both are centred
						// horizontally.
						boolean is_portrait = getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
						m_adView.setAdSize(is_portrait ? AdSize.SMART_BANNER : AdSize.BANNER);
						FrameLayout.LayoutParams frame_layout_params = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
								(is_portrait?Gravity.TOP:Gravity.BOTTOM)|Gravity.CENTER_HORIZONTAL
								);
						addContentView(m_adView, frame_layout_params);
						m_adView.setLayoutParams(frame_layout_params);
						AdRequest adRequest = new AdRequest.Builder().build();
						m_adView.loadAd(adRequest);
						// The new view takes the stored visibility, which is VISIBLE on this path
						// because isVisible is true.
						m_adView.setVisibility(m_adViewVisible);
					}
				}
				else if (!isVisible && m_adView != null) {
						// Hiding detaches the banner from its parent and destroys it; clearing the
						// field lets the next show build and load a fresh AdView.
						m_adView.setVisibility(m_adViewVisible);
							((ViewGroup) m_adView.getParent()).removeView(m_adView);
							m_adView.destroy();
							m_adView = null;
					}

			}
		});


	}
	


	@Override
	public void hideFullscreenInterstitials()
	{
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The WebView is hidden only if it is visible, but the analytics event is logged
				// on every call, even when nothing was shown.
				if (m_webView != null && m_webView.getVisibility() == View.VISIBLE) {
					m_webView.setVisibility(View.GONE);
				}
				
				logAnalyticsEvent("hideFullscreenBanner");
			}
		});
	}
	
	@Override
	public void showPocketChangeShopView()
	{
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// Only logs an analytics event; no view is shown here.
				logAnalyticsEvent("showPocketChangeShopView");
			}
		});
	}
	
	protected native void nativeAbandonSkillzGame();
	
	@Override
	public void initChartboost (){
		//chartboost 
		final String chartboost_app_id = getString(R_APP_CHARTBOOST_ID);
		final String chartboost_app_sig = getString(R_APP_CHARTBOOST_SIGNATURE);
		
		// The restriction is the inverse of the personalisation switch and is set before
		// startWithAppId, so data collection is restricted unless personalised ads were allowed.
		Chartboost.restrictDataCollection(getApplicationContext(), !isAdPersonalizationEnabled());
		Chartboost.startWithAppId(this, chartboost_app_id, chartboost_app_sig);
		Chartboost.setDelegate(chartboost_delegate);
		// Auto-caching is switched on, while the explicit cache calls in onStart, onPostResume and
		// the show methods request any location that is still missing.
		Chartboost.setAutoCacheAds(true);

		// The same id and signature are also handed to native code.
		nativeSetChartboost(chartboost_app_id, chartboost_app_sig);
		
		// Chartboost.onCreate comes last, once the delegate and the settings are in place.
		Chartboost.onCreate(this);
	}

	@Override
	public boolean isChartBoostInterstitialAdAvailable(){
		// The three availability checks only ask Chartboost whether a location has a cached ad;
		// they do not start caching.
		if(Chartboost.hasInterstitial(chartboost_location_interstitial)) return true;
		return false;
	}

	@Override
	public boolean isChartBoostVideoAdAvailable(){
		if(Chartboost.hasInterstitial(chartboost_location_video)) return true;
		return false;
	}

	@Override
	public boolean isChartBoostRewardedVideoAdAvailable(){
		if(Chartboost.hasRewardedVideo(chartboost_location_rewarded_video)) return true;
		return false;
	}

	@Override
	public void showChartBoostInterstitialAd() {
		// Each show method displays the ad on the UI thread when one is cached and otherwise
		// starts caching it. A call with nothing ready shows nothing now but lets a later call
		// succeed.
		if(Chartboost.hasInterstitial(chartboost_location_interstitial))
		{
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Chartboost.showInterstitial(chartboost_location_interstitial);
				}
			});
		}
		else{
			Chartboost.cacheInterstitial(chartboost_location_interstitial);
		}
	}

	@Override
	public void showChartBoostVideoAd() {
		if(Chartboost.hasInterstitial(chartboost_location_video))
		{
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Chartboost.showInterstitial(chartboost_location_video);
				}
			});
		}
		else{
			Chartboost.cacheInterstitial(chartboost_location_video);
		}
	}

	@Override
	public void showChartBoostRewardedVideoAd() {
		if(Chartboost.hasRewardedVideo(chartboost_location_rewarded_video))
		{
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Chartboost.showRewardedVideo(chartboost_location_rewarded_video);
				}
			});
		}
		else{
			Chartboost.cacheRewardedVideo(chartboost_location_rewarded_video);
		}
	}


	/**
	 * The delegate calls these three native callbacks through runOnGlThreadUICritical.
	 */
	@Override
	public native void nativeChartboostDidCompleteRewardedVideo(int reward);

	@Override
	public native void nativeChartboostFailedRewardedVideo();
	
	public native void nativeChartboostDidCacheRewardedVideo();
	
	@Override
	public native void nativeOnSizeChanged(int new_width, int new_height);

	private native void nativeOnScoreloopTOSAccepted();

	protected native void nativeSetChallengeMode(boolean value);
	protected native boolean nativeStartSkillzGame(String skillz_game, int match_ownerID);
	public native String nativeCheckIfAdIsAllowed (String serverUrl, int screenWidthPx, int screenHeightPx, float deviceDensity, boolean paid, String tagForChildDirectedTreatment);



	@Override
	public native void nativeSetChartboost(String chartboost_app_id, String chartboost_app_sig);
}
