package com.selnedor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.selnedor.game.ge.GameEngineActivity;
import com.selnedor.shared.firebase.messaging.SHSFirebaseInstanceIDService;
import com.selnedor.shared.firebase.messaging.SHSFirebaseMessagingService;
import com.selnedor.splashscreen.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Local notifications, FCM token, FCM messages, URI launches, backup. */
@RunWith(RobolectricTestRunner.class)
public class NotificationMessagingTest
{
	private static ShadowNotificationManager notifications()
	{
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
	}

	private static ShadowAlarmManager alarms()
	{
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
	}

	private static String text(Notification notification, String key)
	{
		// String.valueOf turns a missing extra into "null", so the assert still compares strings.
		return String.valueOf(notification.extras.getCharSequence(key));
	}

	/** The server's part: a message handed to the messaging service the manifest declares. */
	private static Notification receive(Map<String, String> data, RemoteMessage.Notification notification)
	{
		// A fresh service for each message. The result is the first posted notification, or null
		// when none was posted.
		Robolectric.buildService(SHSFirebaseMessagingService.class).create().get()
				.onMessageReceived(new RemoteMessage("sender", data, notification));
		List<Notification> posted = notifications().getAllNotifications();
		return posted.isEmpty() ? null : posted.get(0);
	}

	/** The host starting the app with this intent: through the splash to the game, frames until the splash is gone. */
	private static MainGameActivity start(Intent intent)
	{
		// Also clears the log, so the counts below start at this launch.
		GameHost.prepare(1 << 19);
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
		MainGameActivity game = Robolectric.buildActivity(MainGameActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		GameHost.until(() -> { GameHost.frame(game); return game.isReady() && !game.isSplashScreenVisible(); });
		GameHost.gl(game);
		// A second flush, so work queued onto the GL thread during the first has run too.
		GameHost.gl(game);
		return game;
	}

	/** The alarm at now + delay, its delivery posts the notification, whose tap opens the app; the settings calls. */
	@Test
	public void firedNotificationIsPostedWhenItsAlarmGoesOff()
	{
		MainGameActivity game = GameHost.boot().get();
		game.fireNotification("Your crops are ready", "harvest", 3600);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		// 3600 s is 3 600 000 ms. The 1000 ms delta covers the time between the call and this
		// check.
		assertEquals(System.currentTimeMillis() + 3600000, alarm.triggerAtTime, 1000);
		// The action is "com.shs." followed by the notification type.
		assertEquals("com.shs.harvest", shadowOf(alarm.operation).getSavedIntent().getAction());
		alarms().fireAlarm(alarm);
		// fireAlarm sends the pending intent; idle() delivers the broadcast that posts the
		// notification.
		GameHost.idle();
		Notification posted = notifications().getAllNotifications().get(0);
		assertEquals(game.getString(R.string.app_name), text(posted, Notification.EXTRA_TITLE));
		assertEquals("Your crops are ready", text(posted, Notification.EXTRA_TEXT));
		assertEquals(SplashScreenActivity.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

		assertTrue(game.areNotificationsEnabled());
		notifications().setNotificationsEnabled(false);
		assertFalse(game.areNotificationsEnabled());
		game.openNotificationSettings();
		Intent settings = shadowOf(game).getNextStartedActivity();
		assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
		assertEquals("com.selnedor.game", settings.getStringExtra("app_package"));
	}

	/** On resume the alarms of the types the engine lists are cancelled, the others kept. */
	@Test
	public void resumeCancelsTheAlarmsOfTheListedTypes()
	{
		ActivityController<MainGameActivity> controller = GameHost.boot();
		controller.get().fireNotification("a", "daily", 60);
		controller.get().fireNotification("b", "weekly", 60);
		controller.pause();
		System.setProperty("spookygame.nativeGetRegisteredNotificationTypes", "daily,monthly");
		try
		{
			controller.resume();
		}
		finally
		{
			System.clearProperty("spookygame.nativeGetRegisteredNotificationTypes");
		}
		List<ShadowAlarmManager.ScheduledAlarm> left = alarms().getScheduledAlarms();
		assertEquals(1, left.size());
		assertEquals("com.shs.weekly", shadowOf(left.get(0).operation).getSavedIntent().getAction());
	}

	/** A refreshed token is saved and reaches the running game; after a restart it is sent once the splash hides. */
	@Test
	public void refreshedTokenReachesTheGameAndIsResentAfterARestart()
	{
		ActivityController<MainGameActivity> controller = GameHost.boot();
		// The token is set only for this refresh, and reset in finally.
		FirebaseInstanceId.s_token = "tok-1";
		try
		{
			Robolectric.buildService(SHSFirebaseInstanceIDService.class).create().get().onTokenRefresh();
		}
		finally
		{
			FirebaseInstanceId.s_token = null;
		}
		assertEquals("tok-1", PreferenceManager.getDefaultSharedPreferences(controller.get()).getString("fcm_registration_token", null));
		// The refresh reaches the engine by the main looper and then the GL thread.
		GameHost.idle();
		GameHost.gl(controller.get());
		assertEquals(List.of("nativeOnTokenRefresh(true, tok-1)"), GameHost.engineCalls("nativeOnTokenRefresh"));

		controller.pause().stop().destroy();
		// boot() clears the log, so this one call comes from the new launch, resent from the saved
		// preference.
		GameHost.gl(GameHost.boot().get());
		assertEquals(List.of("nativeOnTokenRefresh(true, tok-1)"), GameHost.engineCalls("nativeOnTokenRefresh"));
	}

	/** A message while the game is in front goes to the engine, its data to getFCMData; no system notification. */
	@Test
	public void messageInFrontGoesToTheEngine()
	{
		ActivityController<MainGameActivity> controller = GameHost.boot();
		MainGameActivity game = controller.get();
		// null means nothing was posted while the game is in front.
		assertNull(receive(Map.of("data", "{\"offer\":\"gold\",\"n\":5}"), new RemoteMessage.Notification("Title", "Body")));
		GameHost.idle();
		GameHost.gl(game);
		assertEquals(List.of("nativeTryToProcessFCM([n, offer], true)"), GameHost.engineCalls("nativeTryToProcessFCM"));
		// Values come back as strings: 5 becomes "5".
		assertEquals(List.of("gold", "5"), List.of(game.getFCMData("offer"), game.getFCMData("n")));
		// leaving and coming back hands it on no more
		controller.pause().resume();
		GameHost.gl(game);
		assertEquals(1, GameHost.engineCalls("nativeTryToProcessFCM").size());
		assertEquals(List.of(), GameHost.engineCalls("nativeTryToProcessUri"));
	}

	/**
	 * In the background a message becomes a notification (body from the payload or custom_notification.body, title
	 * app_name) whose tap starts the app with the data; the engine gets it on resume and, having said false, after the splash.
	 */
	@Test
	public void messageInBackgroundNotifiesAndItsTapHandsTheDataToTheEngine()
	{
		// Data that is not JSON leaves the tap intent with no extras. The body comes from
		// custom_notification.body when there is no notification payload.
		Notification posted = receive(Map.of("data", "not json", "custom_notification.body", "Custom"), null);
		assertEquals("Custom", text(posted, Notification.EXTRA_TEXT));
		assertNull(shadowOf(posted.contentIntent).getSavedIntent().getExtras());
		posted = receive(Map.of("data", "{\"offer\":\"gold\"}"), new RemoteMessage.Notification("Title", "Body"));
		// The title is always app_name, never the payload's "Title".
		assertEquals(List.of(RuntimeEnvironment.getApplication().getString(R.string.app_name), "Body"), List.of(text(posted, Notification.EXTRA_TITLE), text(posted, Notification.EXTRA_TEXT)));
		Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals("shs_action_handle_fcm", tap.getAction());

		MainGameActivity game = start(tap);
		assertEquals(Collections.nCopies(2, "nativeTryToProcessFCM([offer], false)"), GameHost.engineCalls("nativeTryToProcessFCM"));
		assertEquals("gold", game.getFCMData("offer"));
	}

	/** A message the engine takes on resume is not offered again after the splash. */
	@Test
	public void messageTheEngineTakesOnResumeIsNotRetried()
	{
		Notification posted = receive(Map.of("data", "{\"offer\":\"gold\"}"), null);
		System.setProperty("spookygame.nativeTryToProcessFCM", "true");
		try
		{
			start(shadowOf(posted.contentIntent).getSavedIntent());
		}
		finally
		{
			System.clearProperty("spookygame.nativeTryToProcessFCM");
		}
		assertEquals(List.of("nativeTryToProcessFCM([offer], false)"), GameHost.engineCalls("nativeTryToProcessFCM"));
	}

	/** A VIEW intent with the app's scheme starts the app with the host as promo_code; without data nothing starts. */
	@Test
	public void uriLaunchHandsThePromoCodeToTheEngine()
	{
		// The host part, SPRING24, becomes promo_code.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("shsgame://SPRING24"));
		assertEquals(UriHandler.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
		UriHandler handler = Robolectric.buildActivity(UriHandler.class, view).setup().get();
		Intent launch = shadowOf(handler).getNextStartedActivity();
		assertTrue(handler.isFinishing());
		assertEquals("shs_action_handle_uri", launch.getAction());
		assertEquals("SPRING24", launch.getStringExtra("promo_code"));
		start(launch);
		assertEquals(Collections.nCopies(2, "nativeTryToProcessUri([promo_code])"), GameHost.engineCalls("nativeTryToProcessUri"));

		// VIEW without data: the handler finishes and starts nothing.
		handler = Robolectric.buildActivity(UriHandler.class, new Intent(Intent.ACTION_VIEW)).setup().get();
		assertTrue(handler.isFinishing());
		assertNull(shadowOf(handler).getNextStartedActivity());
	}

	/**
	 * A commit marks the data changed; a finished restore reaches the engine (true on 0). Since Android P the platform
	 * never answers requestRestore, so the test plays the backup service and calls the observer the game handed it.
	 */
	@Test
	public void backupCommitAndRestore() throws Exception
	{
		MainGameActivity game = GameHost.boot().get();
		game.requestBackupCommit();
		assertTrue(shadowOf(new BackupManager(game)).isDataChanged());
		game.requestBackupRestore();
		// Read by field name through reflection; renaming the field breaks this test.
		Field observer = GameEngineActivity.class.getDeclaredField("m_backupRestoreObserver");
		observer.setAccessible(true);
		((RestoreObserver)observer.get(game)).restoreFinished(0);
		((RestoreObserver)observer.get(game)).restoreFinished(1);
		GameHost.gl(game);
		assertEquals(List.of("nativeOnBackupRestoreFinished(true)", "nativeOnBackupRestoreFinished(false)"),
				GameHost.engineCalls("nativeOnBackupRestoreFinished"));
	}
}
