/*
 * Checks the app's start. The splash activity hands off to the activity its meta-data names. The
 * game activity boots the engine, extracts its data once per version, and hides the splash after
 * frames have been drawn. Too little free space stops the boot with a dialog. The splash keeps the
 * target it resolved in the static s_class_to_start field, so the tests clear that field by
 * reflection before building a splash, to make it read the meta-data again.
 */
package com.selnedor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.selnedor.splashscreen.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BootTest
{
	/** The splash starts the activity its meta-data names with the launch extras and action. */
	@Test
	public void launcherStartsTheGameActivityNamedInMetaData() throws Exception
	{
		forgetSplashTarget();
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.selnedor.game").putExtra("promo", "X1");
		// setup takes the splash through create, start and resume, and during these it starts the
		// game, passing on the launcher's action and extras, and finishes.
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainGameActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, started.getAction());
		assertEquals("X1", started.getStringExtra("promo"));
		assertTrue(splash.isFinishing());

		// without the meta-data it finishes and starts nothing
		forgetSplashTarget();
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ActivityInfo info = pm.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), SplashScreenActivity.class),
				PackageManager.GET_META_DATA);
		// Removing the meta-data from the registered activity info leaves the splash with no class
		// to start.
		info.metaData = null;
		shadowOf(pm).addOrUpdateActivity(info);
		splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get();
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertTrue(splash.isFinishing());
		// Cleared again so that later tests start with no cached target.
		forgetSplashTarget();
	}

	/** Boot to the game screen, then a second start of the same version extracts nothing. */
	@Test
	public void bootsExtractsDataAndHidesSplashAfterThreeFrames() throws Exception
	{
		MainGameActivity game = GameHost.boot().get();
		String data_path = game.getGameDataPath();
		// nativeInit receives the data path, the writable path, null and the language code en, in
		// that order.
		assertTrue(GameHost.engineCalls("nativeInit").get(0).startsWith("nativeInit(obj, " + data_path + ", "
				+ game.getWritablePath() + ", null, en, "));
		List<String> calls = GameHost.engineCalls();
		// GL init reports the 320×470 surface and comes after at least one earlier engine call.
		int init_gl = calls.indexOf("nativeInitGL(320, 470)");
		assertTrue(init_gl > 0);
		// Exactly three frames are drawn, the last one after GL init, and by then the splash is
		// hidden.
		assertEquals(3, GameHost.engineCalls("nativeDrawFrame").size());
		assertTrue(calls.lastIndexOf("nativeDrawFrame()") > init_gl);
		assertFalse(game.isSplashScreenVisible());
		assertEquals(1, GameHost.engineCalls("nativeIsFree").size());
		File config = new File(data_path, "config.txt");
		assertEquals("level=1\n", new String(Files.readAllBytes(config.toPath())));
		assertTrue(new File(data_path, "banner.html").exists());
		// The .ready marker holds the version code, so a later start of the same version skips
		// extraction.
		assertEquals(game.getVersionCode(), new String(Files.readAllBytes(new File(data_path, ".ready").toPath())));

		game.finish();
		// An extracted file is deleted before booting again; it stays missing, which shows that
		// the second start extracted nothing.
		config.delete();
		MainGameActivity again = GameHost.boot().get();
		assertEquals(data_path, again.getGameDataPath());
		assertFalse(config.exists());

		// an extraction that fails leaves no marker, so the next start extracts again
		File marker = new File(data_path, ".ready");
		marker.delete();
		// A directory put in the place of config.txt makes extraction fail, and the boot that
		// follows writes no marker.
		config.mkdir();
		again.finish();
		GameHost.boot().get().finish();
		assertFalse(marker.exists());
		// Once the directory is removed, the next boot extracts again and writes both the file and
		// the marker.
		config.delete();
		GameHost.boot();
		assertTrue(config.isFile() && marker.exists());
	}

	/** Too little free space for the data shows NOT ENOUGH SPACE, whose Quit finishes. */
	@Test
	public void tooLittleSpaceShowsDialogWhoseQuitFinishes()
	{
		// The launch is prepared with 0, which this test uses as too little free space for the
		// data.
		GameHost.prepare(0);
		MainGameActivity game = GameHost.launch().get();
		// The dialog appears only after the launch has checked the space, so the test waits for
		// it.
		GameHost.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("NOT ENOUGH SPACE", shadowOf(dialog).getTitle().toString());
		// No data path is set when extraction cannot start.
		assertNull(game.getGameDataPath());
		// The positive button is Quit; after pending tasks have run, the activity is finishing.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		GameHost.idle();
		assertTrue(game.isFinishing());
	}

	/**
	 * Resets the splash's static target by reflection so that the next splash reads its meta-data
	 * again.
	 */
	private static void forgetSplashTarget() throws Exception
	{
		Field target = SplashScreenActivity.class.getDeclaredField("s_class_to_start");
		target.setAccessible(true);
		target.set(null, null);
	}
}
