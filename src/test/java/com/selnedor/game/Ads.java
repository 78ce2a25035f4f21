package com.selnedor.game;

import static com.selnedor.game.GameHost.engineCalls;

import org.robolectric.shadows.ShadowLooper;

import java.time.Instant;
import java.util.concurrent.TimeUnit;

/** Tiny helpers for the ad tests: looper time for delayed posts, engine calls awaited, engine answers. */
final class Ads
{
	/** Wall-clock ms (System.currentTimeMillis gives the looper's clock in the sandbox). */
	static long now()
	{
		return Instant.now().toEpochMilli();
	}

	/** Runs what is due within 50 ms of looper time, then what that queued on the GL thread. */
	static void settle(MainGameActivity game)
	{
		ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		// The GL step runs after the looper, so work the main-thread tasks queued runs in the same
		// settle.
		GameHost.gl(game);
	}

	/** Settles until the engine has reported that call. */
	static void await(MainGameActivity game, String call)
	{
		GameHost.until(() -> { settle(game); return engineCalls().contains(call); });
	}

	/** Settles for that much wall-clock time (the 1 s delays sleep on a background thread). */
	static void pass(MainGameActivity game, long ms)
	{
		long end = now() + ms;
		// This settles at least once and stops only when strictly past the end time.
		GameHost.until(() -> { settle(game); return now() > end; });
	}

	/** Runs the task while the engine answers `value` to that method. */
	static void answering(String method, String value, Runnable task)
	{
		// Cleared in finally even if the task throws. An outer answer for the same method is
		// removed too, not restored.
		System.setProperty("spookygame." + method, value);
		try
		{
			task.run();
		}
		finally
		{
			System.clearProperty("spookygame." + method);
		}
	}
}
