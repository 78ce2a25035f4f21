package com.selnedor.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.selnedor.splashscreen.SplashScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's part for tests and the start: free space, known media, the launcher intent,
 * and the display, which asks the game for frames on its GL thread.
 */
public final class GameHost
{
	private GameHost() {}

	/**
	 * Gives data and external storage 1<<20 blocks each, free_blocks of them free and available; a
	 * count above Integer.MAX_VALUE wraps on the int cast.
	 */
	public static void prepare(long free_blocks)
	{
		// Drops stats from an earlier call, so only these two paths report.
		ShadowStatFs.reset();
		for (String path : new String[] { Environment.getDataDirectory().getAbsolutePath(),
				Environment.getExternalStorageDirectory().getAbsolutePath() })
			ShadowStatFs.registerStats(path, 1 << 20, (int)free_blocks, (int)free_blocks);
		// ten minutes: the game's frames move the clock on, and no run may reach a track's end
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		// Clears the log, so engineCalls sees only this launch's calls.
		ShadowLog.clear();
		// the default handler of an Android process, which the game chains to
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
	}

	/** The launcher intent through SplashScreenActivity to the game activity it starts. */
	public static ActivityController<MainGameActivity> launch()
	{
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.selnedor.game");
		// setup() takes the splash through create, start and resume, which is when it starts the
		// game activity.
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
		Intent game_intent = shadowOf(splash).getNextStartedActivity();
		return Robolectric.buildActivity(MainGameActivity.class, game_intent).setup();
	}

	/** Launches with plenty of free space and draws frames until the splash is gone. */
	public static ActivityController<MainGameActivity> boot()
	{
		// Half of the 1<<20 blocks free.
		prepare(1 << 19);
		ActivityController<MainGameActivity> controller = launch();
		MainGameActivity game = controller.get();
		// Each poll draws one frame, since the game moves on only with frames. Readiness comes
		// first, then the splash hides.
		until(() -> { frame(game); return game.isReady(); });
		until(() -> { frame(game); return !game.isSplashScreenVisible(); });
		// Runs whatever the last frame queued on the GL thread before the test goes on.
		gl(game);
		return controller;
	}

	/** One frame on the GL thread, then the main looper's due work. */
	public static void frame(MainGameActivity game)
	{
		onGl(game, () -> game.drawFrame());
	}

	/** Waits until what is queued on the GL thread so far has run, then idles the main looper. */
	public static void gl(MainGameActivity game)
	{
		onGl(game, () -> {});
	}

	private static void onGl(MainGameActivity game, Runnable task)
	{
		CountDownLatch done = new CountDownLatch(1);
		game.runOnGlSurface(() -> { task.run(); done.countDown(); });
		try
		{
			// Bounds the wait at 5 s, so a stalled GL thread cannot hang the test.
			done.await(5, TimeUnit.SECONDS);
		}
		catch (InterruptedException e)
		{
			throw new AssertionError(e);
		}
		// Runs what the task posted back to the main thread.
		idle();
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Polls the condition, idling the main looper between tries, for at most 10 s. */
	public static void until(BooleanSupplier condition)
	{
		// Wall clock, not the looper's clock. A condition already true returns without idling.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); )
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met in time");
			idle();
			try
			{
				// A real sleep, so the GL thread gets time to run.
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}

	/** What the engine stand-in reported, one "name(args)" line a call. */
	public static List<String> engineCalls()
	{
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("spookygame"))
			calls.add(item.msg);
		return calls;
	}

	/** The engine calls that start with the given method name. */
	public static List<String> engineCalls(String name)
	{
		List<String> calls = new ArrayList<String>();
		for (String call : engineCalls())
			if (call.startsWith(name + "("))
				calls.add(call);
		return calls;
	}
}
