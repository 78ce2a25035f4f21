/*
 * Checks the game activity's analytics, device-info, connectivity, vibration, video, asset,
 * advertising-id and crash-marker behaviour under Robolectric. Each test starts from a booted
 * game, and the @Before method empties the three analytics event lists, so assertions on those
 * lists see only the calls made in that test. The crash test launches its own game after
 * installing a recording default handler, because the game's handler chains to whatever default
 * handler is set when the game starts.
 */
package com.selnedor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;

import com.crashlytics.android.answers.Answers;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selnedor.game.util.AdvertisingIDMediator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsDeviceTest
{
	/**
	 * The activity under test; the crash test replaces it with a freshly launched one.
	 */
	private MainGameActivity game;

	@Before
	public void boot()
	{
		game = GameHost.boot().get();
		// The three event lists are static fields, so without this clearing they would carry
		// events from one test into the next.
		FlurryAgent.s_events.clear();
		Answers.s_events.clear();
		FirebaseAnalytics.s_events.clear();
	}

	/** One event reaches Flurry, Answers and Firebase with its pairs, split at the first ':'; Firebase's name is cut to 40. */
	@Test
	public void eventReachesTheThreeAnalytics()
	{
		// Forty-five characters long, so Firebase gets only its first 40 characters while Flurry
		// and Answers keep the whole name.
		String long_id = "an_event_name_that_is_longer_than_forty_chars";
		// Pairs are separated by ';' and split only at their first ':', so "ratio:1:2" gives
		// ratio=1:2 and the URL keeps its own colon; "coins:" gives coins with a null value.
		game.logAnalitycsEvent("e", "url:https://s.example/a;ratio:1:2;coins:");
		game.logAnalitycsEvent(long_id, "k:v");
		// An empty parameter string still becomes one pair, with an empty key and a null value,
		// for Flurry and Firebase.
		game.logAnalitycsEvent("bare", "");
		assertEquals("[e {coins=null, ratio=1:2, url=https://s.example/a}, " + long_id + " {k=v}, bare {=null}]", FlurryAgent.s_events.toString());
		// Answers leaves out the null-valued pairs: the coins pair and the bare event's empty-key
		// pair are both absent.
		assertEquals("[e {ratio=1:2, url=https://s.example/a}, " + long_id + " {k=v}, bare {}]", Answers.s_events.toString());
		assertEquals("[e {coins=null, ratio=1:2, url=https://s.example/a}, " + long_id.substring(0, 40) + " {k=v}, bare {=null}]", FirebaseAnalytics.s_events.toString());

		// Selecting a menu page adds a page_view entry as Flurry's fourth event and sets
		// Firebase's current screen to the page name.
		game.logAnalitycsMenuPageSelected("shop");
		assertEquals("page_view", FlurryAgent.s_events.get(3));
		assertEquals("shop", FirebaseAnalytics.s_current_screen);
	}

	/** Device info of each kind, the display in inches, the android id, the app name and MD5. */
	@Test
	public void deviceInfo() throws Exception
	{
		// The id is written through the secure settings so that getAndroidID reads it back with
		// the android_ prefix.
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
		assertEquals("android_abc123", game.getAndroidID());
		// The array index is the kind code passed to getDeviceInfo: 0 device, 1 model, 2 android
		// id, 3 release, 4 SDK level as text, 5 host.
		String[] expected = { Build.DEVICE, Build.MODEL, "android_abc123", Build.VERSION.RELEASE, "" + Build.VERSION.SDK_INT, Build.HOST };
		for (int kind = 0; kind < expected.length; kind++)
			assertEquals(expected[kind], game.getDeviceInfo(kind));
		// With no id stored, the getter returns null rather than the prefix alone.
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		assertNull(game.getAndroidID());

		// 360dp by 640dp at xxhdpi is 1080 by 1920 pixels, and the expected inches divide each
		// side by 480, the xxhdpi dots per inch.
		RuntimeEnvironment.setQualifiers("w360dp-h640dp-xxhdpi");
		assertEquals(new PointF(1080 / 480f, 1920 / 480f), game.getDisplaySizeInches());
		assertEquals("Game", game.getApplicationName());

		// The known MD5 digest of "abc", written as 32 lower-case hex digits.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", WebViewTest.call(game, "getMD5", "abc"));
		// Ten thousand 'é' characters take two bytes each in UTF-8, so this checks that long
		// non-ASCII input is hashed from its UTF-8 bytes and zero-padded to 32 hex digits.
		String big = new String(new char[10000]).replace('\0', 'é');
		assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(big.getBytes("UTF-8")))),
				WebViewTest.call(game, "getMD5", big));
	}

	/** Internet only on a validated network; vibration, video and the asset gate. */
	@Test
	public void internetVibrationVideoAndAssets()
	{
		// Only online(true) makes isInternetAvailable true; online(false) and online(null) both
		// read as no internet.
		WebViewTest.online(true);
		assertTrue(game.isInternetAvailable());
		WebViewTest.online(false);
		assertFalse(game.isInternetAvailable());
		WebViewTest.online(null);
		assertFalse(game.isInternetAvailable());

		Vibrator vibrator = (Vibrator)game.getSystemService(Context.VIBRATOR_SERVICE);
		// The shadow records the last vibration length, 250 ms.
		game.vibrateDevice(250);
		assertEquals(250, shadowOf(vibrator).getMilliseconds());
		// Without a vibrator, the 90 ms request is not passed on, so the recorded length stays at
		// 250.
		shadowOf(vibrator).setHasVibrator(false);
		game.vibrateDevice(90);
		assertEquals(250, shadowOf(vibrator).getMilliseconds());

		while (shadowOf(game).getNextStartedActivity() != null);
		// Because the queue of started activities was drained just above, playVideo's ACTION_VIEW
		// intent is the next one read, and it is typed video/mp4.
		game.playVideo("https://example.com/v.mp4");
		Intent video = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("https://example.com/v.mp4", video.getDataString());
		assertEquals("video/mp4", video.getType());

		// A path with a leading slash is found as well; an absent sound is not found, and
		// data/game_data.zip is reported missing too.
		assertTrue(game.assetFileExists("music/theme.wav"));
		assertTrue(game.assetFileExists("/sounds/click.wav"));
		assertFalse(game.assetFileExists("sounds/none.wav"));
		assertFalse(game.assetFileExists("data/game_data.zip"));
	}

	/** The advertising id is requested and stored; a Play-services failure stores nothing. */
	@Test
	public void advertisingIdIsStoredOnlyOnSuccess()
	{
		// Failure is forced for the next Play-services request; the mediator then logs the failure
		// and keeps an empty id rather than null.
		AdvertisingIDMediator failing = new AdvertisingIDMediator(game.getApplicationContext());
		AdvertisingIdClient.s_fail_next_request = true;
		failing.requestID();
		// The result is not ready when requestID returns, so the test waits for the failure log
		// line before it checks.
		GameHost.until(() -> ShadowLog.getLogs().stream().anyMatch(l -> "AdvertisingID request failed".equals(l.msg)));
		assertFalse(failing.hasID());
		assertEquals("", failing.getID());

		AdvertisingIDMediator mediator = new AdvertisingIDMediator(game.getApplicationContext());
		mediator.requestID();
		GameHost.until(mediator::hasID);
		// On success, the id is the one saved under "id" in the advertising_id_client preferences.
		assertEquals(game.getSharedPreferences("advertising_id_client", Context.MODE_PRIVATE).getString("id", null), mediator.getID());
	}

	/** A crash in unity3d code leaves the marker and still reaches the default handler; others leave none. */
	@Test
	public void unityCrashLeavesAMarker() throws Exception
	{
		// the process's default handler when the game starts, which the game chains to
		List<Throwable> reached = new ArrayList<Throwable>();
		// Installed before the launch so that the game's own handler takes it as the handler to
		// chain to.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> reached.add(e));
		game = GameHost.launch().get();
		// The marker name carries the version code, so each app version has its own marker.
		File marker = new File(game.getFilesDir(), "unity_ads_crash_" + game.getVersionCode());

		RuntimeException plain = new RuntimeException("plain"), unity = new RuntimeException("unity");
		// Only the class name in this stack frame marks the exception as coming from unity3d code;
		// the plain exception keeps the trace it was created with.
		unity.setStackTrace(new StackTraceElement[] { new StackTraceElement("com.unity3d.ads.UnityAds", "show", "UnityAds.java", 7) });
		crash(plain);
		assertFalse(marker.exists());
		crash(unity);
		assertTrue(marker.exists());
		// Both exceptions reached the recording handler, in order, so the game chains to it
		// whether or not it leaves a marker.
		assertEquals(Arrays.asList(plain, unity), reached);
	}

	/**
	 * Throws on a fresh thread so that the uncaught-exception handlers run, and joins so that the
	 * marker check sees the result.
	 */
	private static void crash(RuntimeException e) throws InterruptedException
	{
		Thread thread = new Thread(() -> { throw e; });
		thread.start();
		thread.join();
	}
}
