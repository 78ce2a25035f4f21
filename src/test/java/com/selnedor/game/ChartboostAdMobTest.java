/*
 * Checks the Chartboost and AdMob paths of the game activity: caching, showing, rewards, failures,
 * banner placement and native ads. Ads report back through engine calls such as
 * nativeChartboostDidCacheRewardedVideo, and the tests wait for these by name through Ads and
 * GameHost. Availability flags drop after a show and come back once a new load succeeds. The
 * Chartboost and MobileAds classes expose static switches, set just before the show they are meant
 * to affect, that make a load fail or an ad close early.
 */
package com.selnedor.game;

import static com.selnedor.game.GameHost.engineCalls;
import static org.junit.Assert.*;

import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.selnedor.game.ads.AdMobSDKSupport;
import com.selnedor.game.ads.NativeAdInfo;
import com.selnedor.game.shared.GameActivityBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
public class ChartboostAdMobTest
{
	/**
	 * The engine call that marks a rewarded video as cached.
	 */
	private static final String CB_CACHED = "nativeChartboostDidCacheRewardedVideo()";
	/**
	 * The completion call the engine gets for a fully watched rewarded video, with its argument
	 * 10.
	 */
	private static final String CB_DONE = "nativeChartboostDidCompleteRewardedVideo(10)";

	@Test
	public void chartboostShowsCachedAdsAndRewards()
	{
		MainGameActivity game = GameHost.boot().get();
		// Boot passes the Chartboost app id and signature to the engine.
		assertTrue(engineCalls().contains("nativeSetChartboost(chartboost-app-id, chartboost-app-signature)"));
		// personalization not allowed: data collection restricted
		assertTrue(ShadowLog.getLogsForTag("Chartboost").stream().anyMatch(l -> l.msg.equals("restrictDataCollection(true)")));
		// Once the rewarded video has cached, the interstitial and the video are both available.
		Ads.await(game, CB_CACHED);
		assertTrue(game.isChartBoostInterstitialAdAvailable() && game.isChartBoostVideoAdAvailable());
		game.showChartBoostInterstitialAd();
		game.showChartBoostVideoAd();
		// Showing uses up each cached ad, so neither is available right afterwards.
		assertFalse(game.isChartBoostInterstitialAdAvailable() || game.isChartBoostVideoAdAvailable());
		ShadowLog.clear();
		// A full rewarded view completes, the next video caches, and no failure is reported.
		game.showChartBoostRewardedVideoAd();
		Ads.await(game, CB_DONE);
		Ads.await(game, CB_CACHED);
		assertFalse(engineCalls().contains("nativeChartboostFailedRewardedVideo()"));
		// With no ad on screen, a back press finishes the game.
		game.onBackPressed();
		assertTrue(game.isFinishing());
	}

	@Test
	public void chartboostCachesWhatIsMissingAndFailsAnEarlyClose()
	{
		ActivityController<MainGameActivity> controller = GameHost.boot();
		MainGameActivity game = controller.get();
		Ads.await(game, CB_CACHED);
		// each show's auto-cache finds nothing; a show then, a start, or a resume caches again
		Chartboost.s_next_load_fails = true;
		// The first show's auto-cache fails; a second show caches again, so the interstitial comes
		// back.
		game.showChartBoostInterstitialAd();
		Ads.settle(game);
		assertFalse(game.isChartBoostInterstitialAdAvailable());
		game.showChartBoostInterstitialAd();
		Ads.settle(game);
		assertTrue(game.isChartBoostInterstitialAdAvailable());
		Chartboost.s_next_load_fails = true;
		game.showChartBoostVideoAd();
		Ads.settle(game);
		assertFalse(game.isChartBoostVideoAdAvailable());
		controller.pause().stop().restart();
		Ads.settle(game);
		assertTrue(game.isChartBoostVideoAdAvailable());
		Chartboost.s_next_load_fails = true;
		game.showChartBoostVideoAd();
		Ads.settle(game);
		assertFalse(game.isChartBoostVideoAdAvailable());
		// A resume also caches the failed video again.
		controller.resume();
		Ads.settle(game);
		assertTrue(game.isChartBoostVideoAdAvailable());
		// a completed video does not make the next one, closed early, count as completed
		ShadowLog.clear();
		game.showChartBoostRewardedVideoAd();
		Ads.await(game, CB_DONE);
		Ads.await(game, CB_CACHED);
		// When the next ad closes early, the rewarded show reports failure, and the completion
		// count stays at one.
		Chartboost.s_next_ad_closes_early = true;
		game.showChartBoostRewardedVideoAd();
		Ads.await(game, "nativeChartboostFailedRewardedVideo()");
		assertEquals(1, GameHost.engineCalls("nativeChartboostDidCompleteRewardedVideo").size());
	}

	@Test
	public void admobBannerFollowsVisibilityAndOrientation() throws Exception
	{
		// On a 1080×1920dp screen, before any orientation request, the banner sits at the bottom
		// centre with a 320-wide child.
		RuntimeEnvironment.setQualifiers("w1080dp-h1920dp");
		MainGameActivity game = GameHost.boot().get();
		AdView banner = banner(game);
		Ads.settle(game);
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		assertEquals(320, banner.getChildAt(0).getLayoutParams().width);
		// disableAds removes the banner view, and while the engine answers false to
		// nativeJavaBannerAdsEnabled, setBannerVisible adds none back.
		game.disableAds();
		assertNull(banner(game));
		Ads.answering("nativeJavaBannerAdsEnabled", "false", () -> game.setBannerVisible(true));
		assertNull(banner(game));
		// In portrait, the banner moves to the top centre and its child spans the full 1080 width.
		game.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		game.setBannerVisible(true);
		banner = banner(game);
		Ads.settle(game);
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
		assertEquals(1080, banner.getChildAt(0).getLayoutParams().width);
		// the smart banner scaled as the surface is: 720 / 1080
		Method size = GameActivityBase.class.getDeclaredMethod("getAdMobBannerSize");
		size.setAccessible(true);
		assertEquals(new Point(720, 33), size.invoke(game));
	}

	/** The one AdView in the content view, or null. */
	private static AdView banner(MainGameActivity game)
	{
		// Asserts if a second AdView is found, so a banner added without the old one being removed
		// fails the test.
		ViewGroup content = game.findViewById(android.R.id.content);
		AdView found = null;
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof AdView)
			{
				assertNull(found);
				found = (AdView) content.getChildAt(i);
			}
		return found;
	}

	@Test
	public void admobShowsLoadedAdsAndRewards()
	{
		MainGameActivity game = GameHost.boot().get();
		AdMobSDKSupport admob = game.m_admob_support;
		// Boot passes the four ad unit ids to the engine in the order banner, interstitial,
		// interstitial video, rewarded video.
		assertTrue(engineCalls().contains("nativeSetAdMob([admob-banner-unit, admob-interstitial-unit, "
				+ "admob-interstitial-video-unit, admob-rewarded-video-unit])"));
		Ads.await(game, "nativeAdMobDidCacheRewardedVideo()");
		// Interstitial loads finish on their own schedule, so the test polls both flags.
		GameHost.until(() -> admob.isInterstitialAdAvailable() && admob.isInterstitialVideoAdAvailable());
		// personalization not allowed: every kind of request asks for non-personalized ads, until it is
		for (String kind : new String[] { "InterstitialAd", "MobileAds", "AdLoader" })
			GameHost.until(() -> ShadowLog.getLogsForTag(kind).stream().anyMatch(l -> l.msg.endsWith("npa=1})")));
		// Once personalization is allowed, the reloads after these shows carry npa=0, as the
		// InterstitialAd log shows further down.
		game.allowPersonalizedAds(true);
		admob.showInterstitialAd();
		admob.showInterstitialVideoAd();
		assertFalse(admob.isInterstitialAdAvailable() || admob.isInterstitialVideoAdAvailable());
		// Both completion calls are already recorded when the shows return.
		assertTrue(engineCalls().contains("nativeAdMobDidCompleteInterstitialAd()"));
		assertTrue(engineCalls().contains("nativeAdMobDidCompleteInterstitialVideo()"));
		GameHost.until(() -> admob.isInterstitialAdAvailable() && admob.isInterstitialVideoAdAvailable());
		assertTrue(ShadowLog.getLogsForTag("InterstitialAd").stream().anyMatch(l -> l.msg.endsWith("npa=0})")));
		admob.showRewardedVideoAd();
		Ads.await(game, "nativeAdMobDidCompleteRewardedVideo()");
		assertFalse(engineCalls().contains("nativeAdMobFailedRewardedVideo()"));
	}

	@Test
	public void admobReportsFailedLoadsAndEarlyCloseAndRefusesColonIds()
	{
		MainGameActivity game = GameHost.boot().get();
		AdMobSDKSupport admob = game.m_admob_support;
		Ads.await(game, "nativeAdMobDidCacheRewardedVideo()");
		GameHost.until(() -> admob.isInterstitialAdAvailable() && admob.isInterstitialVideoAdAvailable());
		// A failed load after a show is reported to the engine; the next show then finds nothing,
		// and the completion stays counted once.
		MobileAds.s_next_load_fails = true;
		admob.showInterstitialAd();
		GameHost.until(() -> engineCalls().contains("nativeAdMobFailedInterstitialAd()"));
		admob.showInterstitialAd();
		assertEquals(1, GameHost.engineCalls("nativeAdMobDidCompleteInterstitialAd").size());
		MobileAds.s_next_load_fails = true;
		admob.showInterstitialVideoAd();
		GameHost.until(() -> engineCalls().contains("nativeAdMobFailedInterstitialVideo()"));
		ShadowLog.clear();
		admob.showRewardedVideoAd();
		Ads.await(game, "nativeAdMobDidCompleteRewardedVideo()");
		Ads.await(game, "nativeAdMobDidCacheRewardedVideo()");
		MobileAds.s_next_ad_closes_early = true;
		admob.showRewardedVideoAd();
		Ads.await(game, "nativeAdMobFailedRewardedVideo()");
		assertEquals(1, GameHost.engineCalls("nativeAdMobDidCompleteRewardedVideo").size());
		// An app id containing ':' makes the constructor throw.
		assertThrows(RuntimeException.class,
				() -> new AdMobSDKSupport(game, "ca-app-pub:1", null, null, null, new Hashtable<String, String>()));
	}

	@Test
	public void admobNativeAdPassesTheEngineAndBridgesItsViews()
	{
		MainGameActivity game = GameHost.boot().get();
		AdMobSDKSupport admob = game.m_admob_support;
		// Tag of the native ad used for the menu banner.
		String tag = AdMobSDKSupport.R_ADMOB_NATIVE_BANNER_AD_MENU;
		// The exact filter call expected for the loaded native ad: its joined texts, its image
		// size and three further values.
		String check = "nativeCheckIfAdIsAllowed(Ad title Ad body Install, 1200, 627, 0.00, false, G)";
		GameHost.until(() -> admob.isNativeAdAvailable(tag));
		Ads.pass(game, 1000);
		// every info asked for loads the next ad; one the engine filters out is dropped
		NativeAdInfo[] kept = new NativeAdInfo[1];
		// While the engine answers [FILTERED:TEXT], the ad handed out is checked and rejected, and
		// the same info object is still handed out afterwards.
		Ads.answering("nativeCheckIfAdIsAllowed", "[FILTERED:TEXT]", () -> {
			kept[0] = admob.getNativeAdInfo(tag);
			Ads.await(game, check);
			Ads.pass(game, 1000);
		});
		assertSame(kept[0], admob.getNativeAdInfo(tag));
		ShadowLog.clear();
		Ads.await(game, check);
		Ads.pass(game, 1000);
		NativeAdInfo info = admob.getNativeAdInfo(tag);
		assertNotSame(kept[0], info);
		// The filtered info has had its title cleared.
		assertNull(kept[0].title);
		// Provider g and the ad's texts; the icon is 128 wide and the first image 512 wide.
		assertEquals("g|Ad title|Ad body|Install", info.provider + "|" + info.title + "|" + info.body + "|" + info.call_to_action);
		assertEquals(128, info.icon.width);
		assertEquals(512, info.images.get(0).width);
		View view = info.ad_view_bridge.getView();
		// The ad view starts invisible until the engine places and shows it.
		assertEquals(View.INVISIBLE, view.getVisibility());
		// setPosition maps x, y, width and height onto left margin, top margin, width and height.
		info.ad_view_bridge.setPosition(10, 20, 300, 250);
		info.ad_view_bridge.setVisibility(View.VISIBLE);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
		assertEquals("10,20,300,250,0", params.leftMargin + "," + params.topMargin + "," + params.width + "," + params.height + "," + view.getVisibility());
		// the media view sits inside the ad view: placed relative to it (laid out at 0,0 here)
		View media = info.media_view_bridge.getView();
		assertSame(view, media.getParent());
		info.media_view_bridge.setPosition(15, 25, 100, 50);
		assertEquals(15, ((FrameLayout.LayoutParams) media.getLayoutParams()).leftMargin);
		// destroy detaches the view from its parent, and the bridge then returns no view.
		info.ad_view_bridge.destroy();
		assertNull(view.getParent());
		assertNull(info.ad_view_bridge.getView());
	}
}
