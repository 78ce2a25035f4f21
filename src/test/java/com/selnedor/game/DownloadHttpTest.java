/*
 * Checks the game's download, JSON POST and async HTTP helpers against an in-process HttpServer on
 * the loopback address. The server records each request as two entries in m_seen, a "METHOD path
 * content-type" line and the body. It answers by path: /png with m_png, /file with fixed text,
 * anything else with a small JSON object, using status 404 for /missing and 500 for /fail. A fresh
 * server on a free port is started before each test and stopped after it. Results of the async
 * helpers are gathered in a map keyed by cookie and polled with GameHost.until.
 */
package com.selnedor.game;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.selnedor.game.util.AsyncBitmap2ImageBufferConverter;
import com.selnedor.game.util.AsyncHttpBitmapRequest;
import com.selnedor.game.util.AsyncHttpPostRequest;
import com.selnedor.game.util.AsyncHttpRequest;
import com.selnedor.game.util.HttpPostRequestArgs;
import com.selnedor.game.util.HttpRequestAttachmentParams;
import com.selnedor.game.util.ImageBuffer;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** Downloads, JSON POST and HTTP helpers against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DownloadHttpTest
{
	/**
	 * Bound to port 0 so the system picks a free port; url reads it back from the bound address.
	 */
	private HttpServer m_server;
	/** Per request: "METHOD path content-type", then the body. */
	private final List<String> m_seen = new CopyOnWriteArrayList<>();
	/**
	 * Written by the test thread and read by the server's handler thread, hence volatile.
	 */
	private volatile byte[] m_png;

	@Before
	public void startServer() throws IOException
	{
		// A backlog of 0 asks for the system default.
		m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		m_server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			// A request without a Content-Type header is recorded with "null", as in "GET /file
			// null".
			m_seen.add(ex.getRequestMethod() + " " + path + " " + ex.getRequestHeaders().getFirst("Content-Type"));
			m_seen.add(new String(ex.getRequestBody().readAllBytes(), UTF_8));
			byte[] body = path.equals("/png") ? m_png : (path.equals("/file") ? "new content" : "{\"ok\":1}").getBytes(UTF_8);
			// The content length is sent before the body is written; 404 and 500 answers still
			// carry the JSON body.
			ex.sendResponseHeaders(path.equals("/missing") ? 404 : path.equals("/fail") ? 500 : 200, body.length);
			ex.getResponseBody().write(body);
			// Closing the exchange ends the response so that the client's read completes.
			ex.close();
		});
		m_server.start();
	}

	@After
	public void stopServer()
	{
		m_server.stop(0);
	}

	private String url(String path)
	{
		return "http://127.0.0.1:" + m_server.getAddress().getPort() + path;
	}

	/** A URL on a 127.0.0.1 port where nothing listens. */
	private static String refused() throws IOException
	{
		// Binding to port 0 takes a free port; the socket closes on return and leaves nothing
		// listening there, so connections to the URL are refused.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			return "http://127.0.0.1:" + socket.getLocalPort() + "/file";
		}
	}

	private static File write(File file, String text) throws IOException
	{
		return Files.write(file.toPath(), text.getBytes(UTF_8)).toFile();
	}

	private static String read(File file) throws IOException
	{
		return new String(Files.readAllBytes(file.toPath()), UTF_8);
	}

	/** What the engine heard of downloads. */
	private static List<String> downloads()
	{
		// Matches both nativeOnOneDownloadSucceeded and nativeOnOneDownloadFailed.
		return GameHost.engineCalls().stream().filter(call -> call.startsWith("nativeOnOneDownload")).collect(Collectors.toList());
	}

	/** The file is replaced, and the engine hears of it with the id it got, on the GL thread it asked for. */
	@Test
	public void downloadReplacesTheFileAndReportsOnTheThreadAsked() throws Exception
	{
		MainGameActivity game = GameHost.boot().get();
		// old names the .old sibling of the target; the test waits until that sibling does not
		// exist before it checks the reports.
		File target = write(new File(game.getFilesDir(), "a.txt"), "old"), old = new File(target + ".old");
		// the GL thread is held, so a report made on any other thread shows before it is let go
		CountDownLatch gl_busy = new CountDownLatch(1);
		game.runOnGlSurface(() -> { try { gl_busy.await(20, TimeUnit.SECONDS); } catch (InterruptedException e) {} });
		// With 1 as the last argument, the report waits for the GL thread, so none shows while
		// that thread is held.
		long id = game.enqueueDownload(target.getPath(), url("/file"), 1);
		GameHost.until(() -> !old.exists());
		assertTrue(downloads().isEmpty());
		gl_busy.countDown();
		GameHost.gl(game);
		// The id is reported cast to int, followed by the URL and the absolute target path.
		assertEquals(List.of("nativeOnOneDownloadSucceeded(" + (int)id + ", " + url("/file") + ", " + target.getAbsolutePath() + ")"),
				downloads());
		assertEquals("new content", read(target));
	}

	/** Empty paths start nothing; a 404 or a refused connection puts the previous file back. */
	@Test
	public void failedDownloadRestoresThePreviousFile() throws Exception
	{
		MainGameActivity game = GameHost.boot().get();
		File target = write(new File(game.getFilesDir(), "b.txt"), "old");
		// An empty target path or an empty URL returns 0 and starts no request.
		assertEquals(0, game.enqueueDownload("", url("/file"), 0));
		assertEquals(0, game.enqueueDownload(target.getPath(), "", 0));
		// down points at a refused port, so that download fails when it connects.
		String missing = url("/missing"), down = refused();
		long id = game.enqueueDownload(target.getPath(), missing, 2);
		GameHost.until(() -> downloads().size() == 1);
		assertEquals("old", read(target));
		game.enqueueDownload(target.getPath(), down, 0);
		GameHost.until(() -> downloads().size() == 2);
		String tail = ", " + target.getAbsolutePath() + ")";
		// The expected list gives both failures the id of the first enqueue.
		assertEquals(List.of("nativeOnOneDownloadFailed(" + (int)id + ", " + missing + tail,
				"nativeOnOneDownloadFailed(" + (int)id + ", " + down + tail), downloads());
		assertEquals("old", read(target));
		// No .old backup is left after a failure, and the previous content is back in place.
		assertFalse(new File(target + ".old").exists());
		// Only the 404 request reached the server: a GET with no Content-Type and an empty body.
		assertEquals(List.of("GET /missing null", ""), m_seen);
	}

	/** Null data sends nothing; an error status or a server that is down gives (false, null); an answer gives (true, it). */
	@Test
	public void jsonPostReportsTheAnswerOrTheFailure() throws Exception
	{
		MainGameActivity game = GameHost.boot().get();
		// Null data sends nothing and reports nothing, so only three completions follow the four
		// calls.
		game.sendJsonPOSTRequest(null, url("/json"));
		game.sendJsonPOSTRequest("{}", url("/fail"));
		game.sendJsonPOSTRequest("{}", refused());
		game.sendJsonPOSTRequest("{\"score\":42}", url("/json"));
		GameHost.until(() -> GameHost.engineCalls("nativeOnJSONPostRequestCompleted").size() >= 3);
		assertEquals(List.of("nativeOnJSONPostRequestCompleted(false, null)", "nativeOnJSONPostRequestCompleted(false, null)",
				"nativeOnJSONPostRequestCompleted(true, {\"ok\":1})"), GameHost.engineCalls("nativeOnJSONPostRequestCompleted"));
		// Only the 500 and the successful post reached the server, each with the utf-8 JSON
		// content type; the refused one never arrived.
		assertEquals(List.of("POST /fail application/json; charset=utf-8", "{}", "POST /json application/json; charset=utf-8",
				"{\"score\":42}"), m_seen);
	}

	/** Listener of every helper: cookie → result, or "failed". */
	private static class Results extends HashMap<Integer, Object> implements AsyncHttpRequest.Listener, AsyncHttpPostRequest.Listener,
			AsyncHttpBitmapRequest.Listener, AsyncBitmap2ImageBufferConverter.Listener
	{
		/**
		 * Each callback stores its value under the cookie, so the map's size counts the finished
		 * requests.
		 */
		public void onRequestSucceeded(int cookie, String result) { put(cookie, result); }
		public void onRequestSucceeded(int cookie, Bitmap result) { put(cookie, result); }
		public void onRequestFailed(int cookie) { put(cookie, "failed"); }
		public void onBitmap2ImageBufferConversionSucceeded(int cookie, ImageBuffer result) { put(cookie, result); }
		public void onBitmap2ImageBufferConversionFailed(int cookie) { put(cookie, "failed"); }
	}

	private static HttpPostRequestArgs form(ArrayList<NameValuePair> fields, File attachment)
	{
		// Builds the field list, an optional file part named shot with filename a.txt, and the
		// multipart boundary XyZ.
		return new HttpPostRequestArgs(fields, attachment == null ? null
				: new HttpRequestAttachmentParams("shot", "a.txt", attachment.getPath()), "XyZ");
	}

	/** GET body; multipart fields and file as the server sees them; a fetched image turned into an ImageBuffer. */
	@Test
	public void httpHelpersDeliverTheirResults() throws Exception
	{
		// A 4×2 opaque green PNG, served at /png.
		Bitmap green = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
		green.eraseColor(0xFF00FF00);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		green.compress(Bitmap.CompressFormat.PNG, 100, png);
		m_png = png.toByteArray();
		File file = write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "up.txt"), "file-bytes");
		Results results = new Results();
		// Cookies 1 to 3 tell the three requests apart in the shared Results map.
		new AsyncHttpRequest(1, results).execute(url("/file"));
		new AsyncHttpPostRequest(2, results, form(new ArrayList<>(List.of(new BasicNameValuePair("name", "Ann"))), file)).execute(url("/post"));
		new AsyncHttpBitmapRequest(3, results).execute(url("/png"));
		GameHost.until(() -> results.size() == 3);
		// The fetched bitmap is converted with bounds 8 and 16 and the flag true: 4×2 grows to
		// 8×4.
		new AsyncBitmap2ImageBufferConverter(4, 8, 16, true, results).execute((Bitmap)results.get(3));
		GameHost.until(() -> results.size() == 4);

		assertEquals("new content", results.get(1));
		assertEquals("{\"ok\":1}", results.get(2));
		assertEquals("POST /post multipart/form-data; boundary=XyZ", m_seen.get(2));
		// Splitting on CRLF plus the boundary gives four pieces: the preamble, two parts and the
		// closing "--" line; -1 keeps a trailing empty piece.
		String[] parts = m_seen.get(3).split("\r\n--XyZ", -1);
		assertEquals(4, parts.length);
		// Each part ends with its name, a trailing ';', a blank line and then its value.
		assertTrue(parts[1], parts[1].endsWith("name=\"name\";\r\n\r\nAnn"));
		assertTrue(parts[2], parts[2].endsWith("name=\"shot\"; filename=\"a.txt\";\r\n\r\nfile-bytes"));
		assertEquals("--\r\n", parts[3]);
		ImageBuffer pixels = (ImageBuffer)results.get(4);
		assertEquals(List.of(8, 4, 0xFF00FF00), List.of(pixels.width, pixels.height, pixels.data[0]));
	}

	/** Failures reach onRequestFailed; a POST with nothing to send makes no request. */
	@Test
	public void httpHelpersReportFailures() throws Exception
	{
		String down = refused();
		Results results = new Results();
		new AsyncHttpRequest(1, results).execute(down);
		// An empty form with no attachment fails without any request reaching /post.
		new AsyncHttpPostRequest(2, results, form(new ArrayList<>(), null)).execute(url("/post"));
		new AsyncHttpPostRequest(3, results, form(new ArrayList<>(List.of(new BasicNameValuePair("a", "b"))), null)).execute(down);
		// /file answers with text that does not decode as an image, so the bitmap request fails.
		new AsyncHttpBitmapRequest(4, results).execute(url("/file"));
		GameHost.until(() -> results.size() == 4);
		// All four values are "failed", so the map's iteration order does not matter.
		assertEquals(List.of("failed", "failed", "failed", "failed"), new ArrayList<>(results.values()));
		// The only request the server saw was the bitmap helper's GET of /file, with no
		// Content-Type and an empty body.
		assertEquals(List.of("GET /file null", ""), m_seen);
	}
}
