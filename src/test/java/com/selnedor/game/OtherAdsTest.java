/*
 * Tests the Facebook, myTarget and Unity Ads supports of a booted game against the SDK classes the
 * tests load, reading results from the engine calls in the log and from each support's
 * availability checks. The static flags a test sets on an SDK class steer the following show or
 * load, and the test then waits with Ads for the engine call that outcome should give. Rewarded
 * completions are also checked to come no sooner than 1 s after the show.
 */
package com.selnedor.game;

import static com.selnedor.game.GameHost.engineCalls;
import static org.junit.Assert.*;

import android.view.View;

import com.facebook.ads.AdSettings;
import com.my.target.common.BaseAd;
import com.selnedor.game.ads.FacebookAdSDKSupport;
import com.selnedor.game.ads.MyTargetSDKSupport;
import com.selnedor.game.ads.NativeAdInfo;
import com.selnedor.game.ads.UnityAdsSDKSupport;
import com.unity3d.ads.UnityAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OtherAdsTest
{
	/**
	 * Expected log lines, compared whole, argument list included.
	 */
	private static final String CACHED = "nativeDidCacheRewardedVideo()";
	private static final String DONE = "nativeDidCompleteRewardedVideo()";
	private static final String FAILED = "nativeFailedRewardedVideo()";

	/** Waits until the four native slots have loaded. */
	private static MyTargetSDKSupport myTargetLoaded(MainGameActivity game)
	{
		// The count runs over the whole log since prepare cleared it, so it includes the loads
		// started during boot.
		GameHost.until(() -> { Ads.settle(game); return GameHost.engineCalls("jniOnAdLoaded").size() == 4; });
		return game.m_mytarget_support;
	}

	/** Shows a rewarded video and waits for its completion, which must come 1 s or more after the show. */
	private static void rewardedCompletesAfterOneSecond(MainGameActivity game, Runnable show, String done)
	{
		// Clearing first keeps an earlier completion in the log from counting for this show.
		ShadowLog.clear();
		long shown = Ads.now();
		show.run();
		Ads.await(game, done);
		// Both times come from Ads.now, so the 1000 ms is measured on one clock.
		assertTrue(Ads.now() - shown >= 1000);
	}

	@Test
	public void facebookShowsInterstitialAndRewards()
	{
		MainGameActivity game = GameHost.boot().get();
		FacebookAdSDKSupport facebook = game.m_facebook_support;
		GameHost.until(() -> facebook.isInterstitialAdAvailable() && facebook.isRewardedVideoAdAvailable());
		facebook.showInterstitialAd();
		// Showing uses up the interstitial until a new one loads, which the next line waits for.
		assertFalse(facebook.isInterstitialAdAvailable());
		GameHost.until(facebook::isInterstitialAdAvailable);
		rewardedCompletesAfterOneSecond(game, facebook::showRewardedVideoAd, DONE);
		assertTrue(engineCalls().contains(CACHED));
	}

	@Test
	public void facebookRewardsNoEarlyCloseAndFailsOnError()
	{
		MainGameActivity game = GameHost.boot().get();
		FacebookAdSDKSupport facebook = game.m_facebook_support;
		GameHost.until(facebook::isRewardedVideoAdAvailable);
		ShadowLog.clear();
		// The early close is set before the show and the load failure after it, so they steer this
		// show and the next load.
		AdSettings.s_next_ad_closes_early = true;
		facebook.showRewardedVideoAd();
		AdSettings.s_next_load_fails = true;
		Ads.await(game, FAILED);
		// 1200 ms is past the 1 s a completion takes, so no reward can still be on its way.
		Ads.pass(game, 1200);
		assertFalse(engineCalls().contains(DONE));
	}

	/** The interstitial zone follows its own placement id; with no rewarded zone, nothing shows and nothing is showing. */
	@Test
	public void facebookInterstitialNeedsNoOtherZone()
	{
		MainGameActivity game = GameHost.boot().get();
		// Its own support, not the game's, with only the interstitial placement and null in the
		// other slots.
		FacebookAdSDKSupport facebook = new FacebookAdSDKSupport(game, "facebook-app-id", null, null, null, "interstitial-only", null, null);
		GameHost.until(() -> { Ads.settle(game); return facebook.isInterstitialAdAvailable(); });
		facebook.showRewardedVideoAd();
		Ads.settle(game);
		assertFalse(facebook.isRewardedAdShowing());
	}

	@Test
	public void myTargetNativeAdsReportLoadsAndClicks() throws Exception
	{
		MainGameActivity game = GameHost.boot().get();
		MyTargetSDKSupport mytarget = myTargetLoaded(game);
		String zone = MyTargetSDKSupport.R_NATIVE_MENU_BANNER_ZONE_ID;
		assertTrue(mytarget.isNativeAdAvailable(zone));
		assertTrue(engineCalls().contains("nativeCheckIfAdIsAllowed(Ad body Install Ad Ad title Games Puzzle, 1200, 627, 0.00, false, MT)"));
		NativeAdInfo info = mytarget.getNativeAdInfo(zone);
		assertEquals("m|Ad title|Ad body|Install|Games, Puzzle|4.5", info.provider + "|" + info.title + "|" + info.body
				+ "|" + info.call_to_action + "|" + info.subtitle + "|" + info.stars);
		assertEquals(128, info.icon.width);
		assertEquals(1024, info.images.get(0).width);
		View view = info.ad_view_bridge.getView();
		assertTrue(view.isAttachedToWindow());
		view.performClick();
		Ads.await(game, "jniOnAdClicked(1003)");
		// asked again, the info's view is replaced, not added; terminate, from any thread, removes it
		assertSame(info, mytarget.getNativeAdInfo(zone));
		assertFalse(view.isAttachedToWindow());
		View again = info.ad_view_bridge.getView();
		assertTrue(again.isAttachedToWindow());
		// Terminate runs off the main thread; the view is only detached after settle, once the
		// main looper has run.
		Thread terminate = new Thread(mytarget::terminate);
		terminate.start();
		terminate.join();
		Ads.settle(game);
		assertFalse(again.isAttachedToWindow());
		// with no rewarded zone left, nothing shows and nothing is showing
		mytarget.showRewardedVideoAd();
		Ads.settle(game);
		assertFalse(mytarget.isRewardedAdShowing());
	}

	@Test
	public void myTargetNativeAdErrorsAndFilteredAds()
	{
		MainGameActivity game = GameHost.boot().get();
		MyTargetSDKSupport mytarget = myTargetLoaded(game);
		String zone = MyTargetSDKSupport.R_NATIVE_MENU_BANNER_ZONE_ID;
		// Makes the next native load fail, so the zone is empty at once and the engine gets an
		// error for it.
		BaseAd.s_next_load_fails = true;
		mytarget.requestNativeAd(zone);
		assertFalse(mytarget.isNativeAdAvailable(zone));
		Ads.await(game, "jniOnAdError(1003)");
		ShadowLog.clear();
		Ads.answering("nativeCheckIfAdIsAllowed", "[FILTERED]", () -> {
			mytarget.requestNativeAd(zone);
			GameHost.until(() -> !GameHost.engineCalls("nativeCheckIfAdIsAllowed").isEmpty());
			// Gives a load that would follow the check 500 ms to report before the assertions
			// below.
			Ads.pass(game, 500);
		});
		assertFalse(mytarget.isNativeAdAvailable(zone));
		assertNull(mytarget.getNativeAdInfo(zone));
		assertFalse(engineCalls().contains("jniOnAdLoaded(1003)"));
	}

	@Test
	public void myTargetRewardedVideoCompletesOrFailsWhenClosedEarly()
	{
		MainGameActivity game = GameHost.boot().get();
		MyTargetSDKSupport mytarget = game.m_mytarget_support;
		GameHost.until(mytarget::isRewardedVideoAdAvailable);
		rewardedCompletesAfterOneSecond(game, mytarget::showRewardedVideoAd, DONE);
		Ads.await(game, CACHED);
		// The second show closes early and fails, and the count of completions stays at one.
		BaseAd.s_next_ad_closes_early = true;
		mytarget.showRewardedVideoAd();
		Ads.await(game, FAILED);
		assertEquals(1, GameHost.engineCalls("nativeDidCompleteRewardedVideo").size());
	}

	@Test
	public void unityRewardedVideoInterstitialAndConsent()
	{
		MainGameActivity game = GameHost.boot().get();
		UnityAdsSDKSupport unity = game.m_unityads_support;
		assertTrue(ShadowLog.getLogsForTag("UnityAds").stream().anyMatch(l -> l.msg.endsWith("{gdpr.consent=false}")));
		game.allowPersonalizedAds(true);
		// Consent changes reach Unity Ads only through reconfigureOptions; the log then shows the
		// new value.
		unity.reconfigureOptions();
		assertTrue(ShadowLog.getLogsForTag("UnityAds").stream().anyMatch(l -> l.msg.endsWith("{gdpr.consent=true}")));
		GameHost.until(() -> unity.isRewardedVideoAdAvailable() && unity.isInterstitialVideoAdAvailable());
		rewardedCompletesAfterOneSecond(game, unity::showRewardedVideoAd, "nativeUnityAdsDidCompleteRewardedVideo()");
		unity.showInterstitialVideoAd();
		assertFalse(unity.isInterstitialVideoAdAvailable());
	}

	@Test
	public void unityRewardedVideoFailsWhenSkippedOrNotReady()
	{
		MainGameActivity game = GameHost.boot().get();
		UnityAdsSDKSupport unity = game.m_unityads_support;
		GameHost.until(() -> unity.isRewardedVideoAdAvailable() && unity.isInterstitialVideoAdAvailable());
		UnityAds.s_next_ad_closes_early = true;
		unity.showRewardedVideoAd();
		UnityAds.s_next_load_fails = true;
		Ads.await(game, "nativeUnityAdsFailedRewardedVideo()");
		// The failed load leaves no ad ready, so this show also fails; clearing makes the second
		// await need a new failure.
		ShadowLog.clear();
		unity.showRewardedVideoAd();
		Ads.await(game, "nativeUnityAdsFailedRewardedVideo()");
		// an interstitial video played to its end is no rewarded one
		unity.showInterstitialVideoAd();
		Ads.pass(game, 1200);
		assertTrue(GameHost.engineCalls("nativeUnityAdsDidCompleteRewardedVideo").isEmpty());
	}
}
