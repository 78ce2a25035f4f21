/*
 * Robolectric tests for the game's sharing, mailing and image-picking paths. Each test boots a
 * fresh MainGameActivity through GameHost and reaches private helpers by reflection or through the
 * activity's fields. The tests answer every intent those helpers start with Robolectric's
 * receiveResult, as the system or another app would. They then check the intents that were
 * started, any files written, and the calls that reached the engine through GameHost.engineCalls.
 */
package com.selnedor.game;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.selnedor.game.util.Emailer;
import com.selnedor.game.util.ShareSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ShareEmailPickerTest
{
	private MainGameActivity game;

	@Before
	public void boot()
	{
		// The loop body is empty: each pass pops one entry from the started queue, or from the
		// for-result queue once the first is empty, until both are empty. Later getNext… calls
		// then see only what the test itself started.
		game = GameHost.boot().get();
		while (shadowOf(game).getNextStartedActivity() != null || shadowOf(game).getNextStartedActivityForResult() != null);
		// Clearing the log drops what booting wrote, so a test's log holds only its own output.
		ShadowLog.clear();
	}

	private Object field(String name) throws Exception
	{
		// getDeclaredField does not search superclasses, so the lookup must name
		// GameActivityBaseCore, the class that declares the field, rather than game's runtime
		// class.
		Field f = com.selnedor.game.shared.GameActivityBaseCore.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(game);
	}

	/** Only the permission request was started; the user answers it and the host hands the answer back. */
	private void grant(int request_code, boolean granted)
	{
		// The permission request appears twice: as a plain started intent here, and as a
		// for-result entry carrying the request code on the next line. The null check after that
		// proves nothing else was started.
		Intent asked = shadowOf(game).getNextStartedActivity();
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.getAction());
		assertEquals(request_code, shadowOf(game).getNextStartedActivityForResult().requestCode);
		assertNull(shadowOf(game).getNextStartedActivity());
		String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
		assertArrayEquals(new String[] { WRITE_EXTERNAL_STORAGE }, names);
		// The shadow application is granted the permission before the answer arrives, so code that
		// checks the permission again after the result finds it held.
		if (granted)
			shadowOf(game.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
		// The reply carries the names and the per-name results under the platform's
		// permission-result extras. One entry here: GRANTED or DENIED.
		shadowOf(game).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
						new int[] { granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED }));
	}

	/**
	 * mkdirs lets nested names such as shots/a.png work. createNewFile leaves an existing file
	 * alone and returns its path all the same.
	 */
	private static String file(File dir, String name) throws Exception
	{
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		f.createNewFile();
		return f.getPath();
	}

	/** Share sends content URIs through the provider; its result → nativeOnShareExecuted(true). */
	@Test
	public void shareSendsContentUrisAndReportsTheResult() throws Exception
	{
		// Granting first lets share go straight to the send intent, with no permission round.
		shadowOf(game.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
		((ShareSupport)field("m_share_support")).share(new String[] { "x@y.z" }, "Subj", "Msg",
				new String[] { file(game.getFilesDir(), "shots/a.png"), null, file(game.getCacheDir(), "b.png") });
		ShadowActivity.IntentForResult sent = shadowOf(game).getNextStartedActivityForResult();
		Intent share = sent.intent;
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		// Three paths go in and two URIs come out: the null entry is skipped. Each URI names the
		// root holding the file (files dir, cache dir) and then the path below that root.
		assertEquals("[content://com.selnedor.game.provider/files/shots/a.png, content://com.selnedor.game.provider/cache/b.png]",
				share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).toString());
		assertArrayEquals(new String[] { "x@y.z" }, share.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Subj", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Msg", share.getStringExtra(Intent.EXTRA_TEXT));
		// The read-grant flag lets the receiving app open the content URIs.
		assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

		// The share is cancelled, yet the expected report below is true.
		shadowOf(game).receiveResult(share, Activity.RESULT_CANCELED, null);
		// The main looper is advanced and GameHost.gl is called before the engine calls are read,
		// since the assertion needs the result's work done.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		GameHost.gl(game);
		assertEquals("[nativeOnShareExecuted(true)]", GameHost.engineCalls("nativeOnShareExecuted").toString());
	}

	/** Without the storage permission share asks with 25132 and shares on the grant only. */
	@Test
	public void shareWaitsForThePermission() throws Exception
	{
		ShareSupport share = (ShareSupport)field("m_share_support");
		String[] files = { file(game.getFilesDir(), "c.png") };
		share.share(new String[] { "x@y.z" }, "S", "M", files);
		// After the denial no share intent follows.
		grant(25132, false);
		assertNull(shadowOf(game).getNextStartedActivityForResult());

		// The permission is still not held, so the second share asks again under the same code.
		share.share(new String[] { "x@y.z" }, "S2", "M2", files);
		grant(25132, true);
		Intent sent = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals("S2", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		GameHost.gl(game);
		// Both answers reach the engine, in order: the denial first, then the grant.
		assertEquals("[nativeOnRequestPermissionsResult(25132, " + WRITE_EXTERNAL_STORAGE + ", false), nativeOnRequestPermissionsResult(25132, "
				+ WRITE_EXTERNAL_STORAGE + ", true)]", GameHost.engineCalls("nativeOnRequestPermissionsResult").toString());
	}

	/** The Emailer asks with 25133 and sends its kept mail, attachment and all, on the grant. */
	@Test
	public void emailerResendsAfterTheGrant() throws Exception
	{
		((Emailer)field("m_emailer")).send("a@b.c", "Hi there", "Body", file(game.getFilesDir(), "log.txt"));
		// The mail kept from before the request is sent once the grant arrives, with no second
		// send call.
		grant(25133, true);
		Intent chooser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// The space in the subject is encoded as %20 in the mailto URI.
		assertEquals("mailto:a@b.c?subject=Hi%20there&body=Body", mail.getDataString());
		assertEquals(Uri.parse("content://com.selnedor.game.provider/files/log.txt"), mail.getParcelableExtra(Intent.EXTRA_STREAM));

		((Emailer)field("m_emailer")).send("a@b.c", "S", "B", null);
		mail = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** Pick → crop → the PNG at the path asked → nativeOnImagePicked(path). */
	@Test
	public void pickCropAndSaveThePng() throws Exception
	{
		String path = new File(game.getFilesDir(), "avatars/me.png").getPath();
		// Neither the avatars folder nor the file exists yet. The PNG is written only when a
		// bitmap comes back.
		game.m_image_picker.pickImageAndSaveToFile(path);
		Intent pick = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, pick.getAction());

		Intent crop_query = new Intent("com.android.camera.action.CROP").setDataAndType(Uri.parse("content://media/7"), "image/*");
		ResolveInfo crop_app = new ResolveInfo();
		crop_app.activityInfo = new ActivityInfo();
		crop_app.activityInfo.packageName = "com.crop";
		crop_app.activityInfo.name = "Crop";
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(crop_query, crop_app);
		shadowOf(game).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
		ShadowActivity.IntentForResult crop = shadowOf(game).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals("content://media/7", crop.intent.getDataString());
		assertTrue(crop.intent.getBooleanExtra("return-data", false));

		// a crop app answering OK with no extras, or with no bitmap in them, saves and reports nothing
		shadowOf(game).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		// Neither reply carries a bitmap under data, so no file is written.
		shadowOf(game).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("x", 1));
		assertFalse(new File(path).exists());
		// A 4×4 red bitmap lets both the saved size and one pixel be checked after decoding.
		Bitmap cropped = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		shadowOf(game).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// Decoding the file proves a readable image was written at the exact path asked for.
		Bitmap saved = BitmapFactory.decodeFile(path);
		assertEquals(4, saved.getWidth());
		assertEquals(Color.RED, saved.getPixel(1, 1));
		GameHost.gl(game);
		assertEquals("[nativeOnImagePicked(" + path + ")]", GameHost.engineCalls("nativeOnImagePicked").toString());
	}

	/** With no crop app the pick ends in a toast. */
	@Test
	public void noCropAppGivesAToast()
	{
		game.m_image_picker.pickImageAndSaveToFile(new File(game.getFilesDir(), "x.png").getPath());
		Intent pick = shadowOf(game).getNextStartedActivityForResult().intent;
		// No crop activity is registered, so the lookup finds none and no crop intent is started.
		shadowOf(game).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/8")));
		assertNull(shadowOf(game).getNextStartedActivityForResult());
		assertEquals("Cannot find image crop app", ShadowToast.getTextOfLatestToast());
	}
}
