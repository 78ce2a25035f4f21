/*
 * Robolectric tests for the game's two web views and their clients. The main view shows HTML
 * files, URLs and the house banner; the paper view reports its URLs to the engine. Each test boots
 * the activity, marks the network as validated, and finds both WebView children in the content
 * view. Tests call the activity's methods directly, or by reflection through call, and feed URLs
 * straight into each view's WebViewClient. They then read what the shadows recorded: loaded URLs,
 * started intents, toasts, Flurry events and engine calls.
 */
package com.selnedor.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flurry.android.FlurryAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest
{
	private MainGameActivity game;
	/**
	 * web is the main web view and paper the paper web view. boot fills both.
	 */
	private WebView web, paper;

	@Before
	public void boot()
	{
		game = GameHost.boot().get();
		// A validated network is set before any test runs, so openHTMLFile's connectivity check
		// passes unless a test turns it off.
		online(true);
		// the paper web view is made in onCreate, the main one in the init after the first resume
		ViewGroup content = game.findViewById(android.R.id.content);
		// The first WebView child found is taken as paper and any later one as web. If the child
		// order changed, the two would swap.
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof WebView)
				if (paper == null) paper = (WebView)content.getChildAt(i); else web = (WebView)content.getChildAt(i);
		// Clearing the events makes indexes into s_events count from this test only, as
		// baseWebViewClientSchemes relies on.
		FlurryAgent.s_events.clear();
		ShadowLog.clear();
	}

	/** A validated network, a network without validation, or none. */
	static void online(Boolean validated)
	{
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// The three states: null removes every network, false sets capabilities without VALIDATED,
		// and true adds VALIDATED.
		if (validated == null)
		{
			shadowOf(cm).clearAllNetworks();
			return;
		}
		NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
		if (validated)
			shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
	}

	static Object call(Object target, String name, Object... args) throws Exception
	{
		// The search goes from the runtime class up through each superclass. It takes the first
		// method with the right name and argument count, without checking argument types, so among
		// same-count overloads whichever is found first is called.
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods())
				if (m.getName().equals(name) && m.getParameterCount() == args.length)
				{
					m.setAccessible(true);
					// Returns the method's result, null for a void method. An exception thrown
					// inside arrives wrapped in InvocationTargetException.
					return m.invoke(target, args);
				}
		throw new NoSuchMethodException(name);
	}

	private Intent started()
	{
		// Pops the next started intent. It is null once the queue is empty.
		return shadowOf(game).getNextStartedActivity();
	}

	/** OpenHTMLFile shows a file or URL in the web view, mails a mailto and views a store link. */
	@Test
	public void openHTMLFileBranches()
	{
		String file = game.getGameDataPath() + "/banner.html";
		game.openHTMLFile(file, true);
		assertEquals("file://" + file, shadowOf(web).getLastLoadedUrl());
		assertTrue(game.isWebViewShown());
		// Exactly one nativeJavaBannerAdsEnabled call follows the file load.
		assertEquals(1, GameHost.engineCalls("nativeJavaBannerAdsEnabled").size());

		game.openHTMLFile("https://example.com/news", false);
		assertEquals("https://example.com/news", shadowOf(web).getLastLoadedUrl());

		game.openHTMLFile("mailto:a@b.c?subject=Hi&body=Yo", false);
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// The mailto is passed on unchanged inside a chooser, not loaded in the web view.
		assertEquals("mailto:a@b.c?subject=Hi&body=Yo", mail.getDataString());

		for (String store : new String[] { "market://details?id=x", "https://play.google.com/store/apps/details?id=x" })
		{
			game.openHTMLFile(store, false);
			Intent view = started();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(store, view.getDataString());
		}
		// Neither store link reached the web view: its last URL is still the news page.
		assertEquals("https://example.com/news", shadowOf(web).getLastLoadedUrl());

		// no internet: the engine's two texts in a toast, nothing opened
		online(false);
		game.openHTMLFile("https://example.com/other", false);
		// The toast only appears after the main looper runs, so idle comes before the check.
		GameHost.idle();
		// The toast joins the engine's two texts with the platform line separator.
		assertEquals("# No Internet" + System.lineSeparator() + "# This action requires internet connection",
				ShadowToast.getTextOfLatestToast());
		assertEquals("https://example.com/news", shadowOf(web).getLastLoadedUrl());
		assertNull(started());
	}

	/** The base URL gets file:// and one trailing separator; exit hides and asks the banner back. */
	@Test
	public void loadInsideWebViewBaseUrlAndExit()
	{
		game.loadInsideWebView("<p>a</p>", "/data/page");
		assertEquals("file:///data/page/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
		assertEquals("<p>a</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		game.loadInsideWebView("<p>b</p>", "rel/dir/");
		assertEquals("file:///rel/dir/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
		game.loadInsideWebView("<p>c</p>", null);
		// A null base falls back to the writable path.
		assertEquals("file://" + game.getWritablePath() + "/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(game.isWebViewShown());

		ShadowLog.clear();
		game.exitWebView();
		// The hide is posted, so the looper must run before visibility is read.
		GameHost.idle();
		assertFalse(game.isWebViewShown());
		assertEquals(1, GameHost.engineCalls("nativeShouldShowBannerCurrently").size());
		// a hidden web view is left alone: the banner is not asked again
		game.exitWebView();
		// The count stays at 1: the second exit does nothing while the view is hidden.
		assertEquals(1, GameHost.engineCalls("nativeShouldShowBannerCurrently").size());
	}

	/** The house banner loads from the data path and hides after 7 s; not when the game is paid. */
	@Test
	public void fullscreenBannerHidesAfterSevenSeconds()
	{
		// the game's Choreographer thread moves the clock on at each frame: hold it
		ShadowChoreographer.setPaused(true);
		GameHost.idle();
		game.showSpookyFullscreenBanner("banner.html");
		assertEquals("file://" + game.getGameDataPath() + "/banner.html", shadowOf(web).getLastLoadedUrl());
		// At 6999 ms the banner is still up, and one more millisecond hides it, so the timer is
		// exactly 7000 ms.
		ShadowLooper.idleMainLooper(6999, TimeUnit.MILLISECONDS);
		assertTrue(game.isWebViewShown());
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		assertFalse(game.isWebViewShown());
		// Flurry events are recorded as the event name followed by its parameter map.
		assertTrue(FlurryAgent.s_events.contains("hideFullscreenBanner {=null}"));

		// The property is set to false so the game counts as paid for this one call. The finally
		// block clears it so other tests see the default.
		System.setProperty("spookygame.nativeIsFree", "false");
		try
		{
			game.showSpookyFullscreenBanner("other.html");
		}
		finally
		{
			System.clearProperty("spookygame.nativeIsFree");
		}
		assertFalse(game.isWebViewShown());
		// The paid call loaded nothing: the last URL is still banner.html.
		assertEquals("file://" + game.getGameDataPath() + "/banner.html", shadowOf(web).getLastLoadedUrl());
	}

	/** BaseWebViewClient's schemes: banner-image dialog, close, store, anything else in place. */
	@Test
	public void baseWebViewClientSchemes()
	{
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The store link is percent-encoded so its own ? and = stay inside the single href value.
		String banner = "banner-image://x?name=Foo&href=" + android.net.Uri.encode("market://details?id=foo");
		for (int button : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE })
		{
			// Each round makes the view visible again, since the previous click left it GONE.
			web.setVisibility(View.VISIBLE);
			assertTrue(client.shouldOverrideUrlLoading(web, banner));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Download Foo", shadowOf(dialog).getTitle().toString());
			assertTrue(web.isShown());
			dialog.getButton(button).performClick();
			GameHost.idle();
			assertEquals(View.GONE, web.getVisibility());
		}
		// Only the positive button opens the store: one VIEW intent, and the queue is empty after
		// it.
		Intent store = started();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=foo", store.getDataString());
		assertNull(started());
		// The click events sit at indexes 1 and 3, each preceded by one other logged event.
		assertTrue(FlurryAgent.s_events.get(1).startsWith("fullscreenHouseBannerDialogPositiveClicked {game_name=Foo"));
		assertTrue(FlurryAgent.s_events.get(3).startsWith("fullscreenHouseBannerDialogNegativeClicked {game_name=Foo"));

		web.setVisibility(View.VISIBLE);
		assertTrue(client.shouldOverrideUrlLoading(web, "close-fullscreen-banner://now"));
		assertEquals(View.GONE, web.getVisibility());

		web.setVisibility(View.VISIBLE);
		assertTrue(client.shouldOverrideUrlLoading(web, "play://details?id=y"));
		assertEquals(View.GONE, web.getVisibility());
		assertEquals("play://details?id=y", started().getDataString());
		// with no store app installed the link is dropped
		shadowOf(game.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=z"));
		assertNull(started());

		web.setVisibility(View.VISIBLE);
		// Any other URL returns false. The last-loaded URL shows the client loaded it itself, and
		// the view stays visible.
		assertFalse(client.shouldOverrideUrlLoading(web, "https://example.com/a"));
		assertEquals("https://example.com/a", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.getVisibility());
	}

	/** The paper web view shows, runs JS, loads HTML over a base path, opens a URL and hides. */
	@Test
	public void paperWebView() throws Exception
	{
		// call reaches these methods by name through reflection, whatever their access.
		call(game, "showPaperWebView", "https://example.com/paper");
		GameHost.idle();
		assertEquals("https://example.com/paper", shadowOf(paper).getLastLoadedUrl());
		assertTrue((Boolean)call(game, "isPaperWebViewShown"));
		// Showing the paper view leaves the main web view hidden.
		assertFalse(game.isWebViewShown());

		call(game, "runJavascriptInPaperWebView", "go(1)");
		GameHost.idle();
		assertEquals("go(1)", shadowOf(paper).getLastEvaluatedJavascript());

		// The argument order here is base path first, then HTML, the reverse of loadInsideWebView.
		// The base path is turned into a file URL in the same way.
		game.loadInsidePaperWebView("/data/pages", "<b>p</b>");
		assertEquals("file:///data/pages/", shadowOf(paper).getLastLoadDataWithBaseURL().baseUrl);
		assertEquals("<b>p</b>", shadowOf(paper).getLastLoadDataWithBaseURL().data);

		game.openURLInPaperWebView("https://example.com/next", false);
		assertEquals("https://example.com/next", shadowOf(paper).getLastLoadedUrl());

		call(game, "hidePaperWebView");
		GameHost.idle();
		assertFalse((Boolean)call(game, "isPaperWebViewShown"));
	}

	/** PaperWebViewClient reports every URL to the engine and consumes appaction and file URLs. */
	@Test
	public void paperWebViewClientReportsAndConsumes()
	{
		WebViewClient client = shadowOf(paper).getWebViewClient();
		// appaction and file URLs are consumed (true); the https URL returns false and is loaded
		// in place.
		assertTrue(client.shouldOverrideUrlLoading(paper, "appaction://buy/item?id=3"));
		assertTrue(client.shouldOverrideUrlLoading(paper, "file:///data/x.html"));
		assertFalse(client.shouldOverrideUrlLoading(paper, "https://example.com/p?q=1"));
		GameHost.gl(game);
		// Each URL is reported as scheme, host, path and query. The file URL has an empty host and
		// a null query.
		assertEquals("[nativeProcessURLRequest(appaction, buy, /item, id=3), nativeProcessURLRequest(file, , /data/x.html, null), "
				+ "nativeProcessURLRequest(https, example.com, /p, q=1)]", GameHost.engineCalls("nativeProcessURLRequest").toString());
		// Only the file URL is also passed to nativeProcessLocalURL.
		assertEquals("[nativeProcessLocalURL(file:///data/x.html)]", GameHost.engineCalls("nativeProcessLocalURL").toString());
		assertEquals("https://example.com/p?q=1", shadowOf(paper).getLastLoadedUrl());
	}
}
