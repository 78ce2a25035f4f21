package com.selnedor.game;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/**
 * Runs the app under Robolectric as a program: the launcher intent, frames until the splash hides,
 * then pause, stop and destroy. Run with: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	public static void main(String[] args)
	{
		// Run through JUnit so the Robolectric runner builds the Android environment before run().
		Result result = new JUnitCore().run(Start.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		// Exits with 1 on any failure so a build script sees it.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run()
	{
		ShadowLog.stream = System.out;
		ActivityController<MainGameActivity> controller = GameHost.boot();
		MainGameActivity game = controller.get();
		System.out.println("data extracted into " + game.getGameDataPath() + ": "
				+ String.join(", ", new File(game.getGameDataPath()).list()));
		System.out.println("splash visible: " + game.isSplashScreenVisible());
		controller.pause().stop().destroy();
		GameHost.gl(game);
	}
}
