/*
 * Boots the game through GameHost and checks, from the engine calls that GameHost reads out of the
 * log, how activity lifecycle, touches, keys, sensors and permission results reach the engine.
 * Each test clears the log after booting, so only the calls that follow count. It then waits on
 * the GL thread with GameHost.gl, or on the main looper's delayed work, before comparing the call
 * strings in order.
 */
package com.selnedor.game;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LifecycleInputPermissionTest
{
	/**
	 * The permission that the request tests ask for at run time; its full name appears inside the
	 * engine call strings they expect.
	 */
	private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	/** The engine calls with any of these names, in order. */
	private static List<String> calls(String... names)
	{
		// The outer loop runs over the log, so the calls keep the engine's order across all the
		// names; a name passed twice would add its calls twice.
		List<String> out = new ArrayList<String>();
		for (String call : GameHost.engineCalls())
			for (String name : names)
				if (call.startsWith(name + "("))
					out.add(call);
		return out;
	}

	/** What runOnGlThreadUICritical queued: 100 ms on the main looper, then the GL thread. */
	private static void uiCritical(MainGameActivity game)
	{
		// Moves the main looper's clock 100 ms on, so the delayed post runs and queues the work on
		// the GL thread; gl then waits until it has run there. Calling gl alone would leave the
		// post unrun.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		GameHost.gl(game);
	}

	private static MotionEvent touch(int action, float... xy)
	{
		// Coordinates come as x, y pairs; an odd trailing value is dropped by the integer
		// division.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++)
		{
			props[i] = new MotionEvent.PointerProperties();
			// Ids 5, 7, ... differ from the indexes 0, 1, so the assertions show that the engine
			// gets pointer ids: the second pointer is id 7 at index 1.
			props[i].id = 5 + 2 * i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same, with no meta state, buttons, device, edge flags,
		// source or flags, and a precision of 1.
		return MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static void key(MainGameActivity game, int code)
	{
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	@Test
	public void lifecycleReachesEngine()
	{
		ActivityController<MainGameActivity> controller = GameHost.boot();
		MainGameActivity game = controller.get();
		// Drops what boot logged, so the list below holds only the calls made from here on.
		ShadowLog.clear();
		// Three memory signals; the expected list holds two nativeOnLowMemory calls for them.
		game.onLowMemory();
		game.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE);
		game.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
		controller.pause();
		// Lets the pause that was queued on the GL thread run before resume, so nativePause
		// precedes nativeResume.
		GameHost.gl(game);
		controller.resume();
		// frames are asked for on the choreographer thread, so the main looper settles
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// Bounded at 1000 tasks, so a looper that keeps posting work fails the assertion instead
		// of hanging the test.
		for (int i = 0; i < 1000 && !main.isIdle(); i++)
			main.runOneTask();
		assertTrue(main.isIdle());
		GameHost.gl(game);
		controller.pause().stop();
		GameHost.gl(game);
		controller.destroy();
		GameHost.gl(game);
		assertEquals(asList("nativeOnLowMemory()", "nativeOnLowMemory()", "nativePause(true)", "nativeResume()",
				"nativePause(true)", "nativeStop()", "nativeOnGameActivityDestroy()"),
				calls("nativeOnLowMemory", "nativePause", "nativeResume", "nativeStop", "nativeOnGameActivityDestroy"));
	}

	@Test
	public void screenOffStopsMusicAndYieldsFrames()
	{
		ActivityController<MainGameActivity> controller = GameHost.boot();
		MainGameActivity game = controller.get();
		game.playBackgroundMusic("music/theme.wav", 1f, true);
		assertTrue(game.isMusicActuallyPlaying());
		ShadowLog.clear();
		// The activity's receiver gets this only once the main looper runs, which is why idle
		// follows.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		GameHost.idle();
		assertFalse(game.isMusicActuallyPlaying());
		// With the screen off, the frame yields instead of drawing, and the pause that follows
		// reports false where the lifecycle test sees true.
		GameHost.frame(game);
		controller.pause();
		GameHost.gl(game);
		assertEquals(asList("nativeYield()", "nativePause(false)"), calls("nativeYield", "nativeDrawFrame", "nativePause"));
	}

	/** Touches, back and menu */
	@Test
	public void inputReachesEngine()
	{
		// the shorter side, 1080 px, gives a 720 px buffer: touches are scaled by 2/3
		RuntimeEnvironment.setQualifiers("w1080dp-h1920dp");
		// The coordinates are divided by 1.5: 150, 300 becomes 100, 200 and 450, 600 becomes 300,
		// 400.
		MainGameActivity game = GameHost.boot().get();
		ShadowLog.clear();
		game.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 150, 300));
		game.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 300, 450, 600));
		// POINTER_UP for index 1 is action 6 for pointer 7 alone, whereas the move before it gives
		// one action 2 call for each pointer.
		game.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				150, 300, 450, 600));
		// The touches reach the engine on the GL thread, so the list is read only after that queue
		// has run.
		GameHost.gl(game);
		assertEquals(asList("nativeSendEvent(0, 5, 100.00, 200.00)", "nativeSendEvent(2, 5, 100.00, 200.00)",
				"nativeSendEvent(2, 7, 300.00, 400.00)", "nativeSendEvent(6, 7, 300.00, 400.00)"),
				GameHost.engineCalls("nativeSendEvent"));

		key(game, KeyEvent.KEYCODE_MENU);
		assertEquals(asList("nativeContextMenu()"), GameHost.engineCalls("nativeContextMenu"));
		System.setProperty("spookygame.nativeMenuBack", "true");
		try
		{
			key(game, KeyEvent.KEYCODE_BACK);
		}
		finally
		{
			System.clearProperty("spookygame.nativeMenuBack");
		}
		assertFalse(game.isFinishing());
		key(game, KeyEvent.KEYCODE_BACK);
		assertTrue(game.isFinishing());
		// Both presses reach the engine, whether or not it takes them.
		assertEquals(2, GameHost.engineCalls("nativeMenuBack").size());
	}

	/** Accelerometer in portrait at each rotation, then the orientation once both sensors read */
	@Test
	public void sensorsReachEngine()
	{
		MainGameActivity game = GameHost.boot().get();
		ShadowLog.clear();
		// The magnetic field reading comes first, so each accelerometer reading that follows can
		// also yield an orientation, four in all.
		game.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD),
				new float[] { 0, 20, -40 }).build());
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The expected values swap and negate x and y by rotation: at 0 (1, 2), at 90 (2, 1), at
		// 180 (-1, 2), at 270 (2, -1).
		for (int rotation : new int[] { Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270 })
		{
			shadowOf(game.getWindowManager().getDefaultDisplay()).setRotation(rotation);
			game.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[] { 1, 2, 9 }).build());
		}
		assertEquals(asList("nativeAccelerated(1.00, 2.00, 9.00)", "nativeAccelerated(2.00, 1.00, 9.00)",
				"nativeAccelerated(-1.00, 2.00, 9.00)", "nativeAccelerated(2.00, -1.00, 9.00)"),
				GameHost.engineCalls("nativeAccelerated"));
		assertEquals(Collections.nCopies(4, "nativeOrientationChanged(-0.16, -0.22, -0.11)"), GameHost.engineCalls("nativeOrientationChanged"));
	}

	@Test
	public void permissionsAskAndReportToEngine()
	{
		MainGameActivity game = GameHost.boot().get();
		ShadowLog.clear();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		// An already granted permission returns true and asks nothing.
		assertTrue(game.makeSurePermissionIsGranted(Manifest.permission.CAMERA));
		assertNull(shadowOf(game).getLastRequestedPermission());

		// Not granted and with no rationale, it asks with code 77 and returns false at once.
		assertFalse(game.makeSurePermissionIsGranted(STORAGE, 77));
		ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
		assertEquals(77, asked.requestCode);
		assertArrayEquals(new String[] { STORAGE }, asked.requestedPermissions);
		game.onRequestPermissionsResult(77, new String[] { STORAGE }, new int[] { PackageManager.PERMISSION_GRANTED });
		// An empty result still reaches the engine, with an empty name and false.
		game.onRequestPermissionsResult(77, new String[0], new int[0]);
		uiCritical(game);
		assertEquals(asList("nativeOnRequestPermissionsResult(77, " + STORAGE + ", true)",
				"nativeOnRequestPermissionsResult(77, , false)"), GameHost.engineCalls("nativeOnRequestPermissionsResult"));
		// The explanation is only shown when the system asks for a rationale, as the next test
		// sets up.
		assertTrue(GameHost.engineCalls("nativeShowPermissionRequestExplanation").isEmpty());
	}

	@Test
	public void rationaleGoesToEngineInsteadOfAsking()
	{
		MainGameActivity game = GameHost.boot().get();
		ShadowLog.clear();
		// With a rationale due, the game tells the engine to explain the permission instead of
		// asking for it.
		shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
		assertFalse(game.makeSurePermissionIsGranted(STORAGE, 77));
		uiCritical(game);
		assertNull(shadowOf(game).getLastRequestedPermission());
		assertEquals(asList("nativeShowPermissionRequestExplanation(" + STORAGE + ", 77)"),
				GameHost.engineCalls("nativeShowPermissionRequestExplanation"));
	}
}
