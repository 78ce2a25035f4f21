/*
 * Checks the audio and text-rendering calls the engine makes on the game activity. Music and
 * sound-effect calls go through the activity to an AudioPoolThread held in its m_audioPool field.
 * The tests reach that pool's players and maps by reflection and check their state through
 * Robolectric shadows. Audio focus decides whether music starts, and later focus changes pause and
 * resume it. Text is rendered into ImageBuffer pixel arrays, and ImageBuffer.convert scales
 * bitmaps to fit given bounds.
 */
package com.selnedor.game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.selnedor.game.util.ImageBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AudioFontTest
{
	/**
	 * The music track preloaded at boot; the pool's music map holds exactly this key.
	 */
	private static final String THEME = "music/theme.wav";
	/**
	 * Sound-effect path, looked up as a file under the cache directory when it is played.
	 */
	private static final String CLICK = "sounds/click.wav";

	@Test
	public void musicAndSoundEffectsPlayForEngine() throws Exception
	{
		ActivityController<MainGameActivity> controller = GameHost.boot();
		MainGameActivity game = controller.get();
		// the pool sits behind a field of the shared package; its players are all the host can see
		AudioPoolThread pool = ReflectionHelpers.getField(game, "m_audioPool");
		assertEquals(Collections.singleton(THEME), ((Map<?, ?>)ReflectionHelpers.getField(pool, "m_music_players")).keySet());

		// 0.5 is the starting volume and true makes the track loop.
		game.playBackgroundMusic(THEME, 0.5f, true);
		MediaPlayer player = ReflectionHelpers.getField(pool, "m_player");
		assertTrue(game.isMusicActuallyPlaying());
		assertTrue(player.isLooping());
		assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0);
		// A volume change applies to the player already playing; here the right channel is
		// checked.
		game.setMusicVolume(0.25f);
		assertEquals(0.25f, shadowOf(player).getRightVolume(), 0);
		game.pauseMusicPlayback();
		assertFalse(game.isMusicActuallyPlaying());
		game.resumeMusicPlaybackIfPaused();
		assertTrue(game.isMusicActuallyPlaying());
		// the track plays on for a while, so that the stop has a position to rewind
		ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		game.stopBackgroundMusic();
		assertFalse(game.isMusicActuallyPlaying());
		// Queued work is run first, because the position is checked for the rewind to 0 only after
		// idling.
		GameHost.idle();
		assertEquals(0, player.getCurrentPosition());
		// A stopped track is not a paused one, so resume leaves it silent.
		game.resumeMusicPlaybackIfPaused();
		assertFalse(game.isMusicActuallyPlaying());

		SoundPool sounds = ReflectionHelpers.getField(pool, "m_sound_pool");
		// true loops the effect, which SoundPool records as loop -1; the last argument becomes the
		// right-channel volume, 0.75.
		game.playSoundEffect(CLICK, true, 0.25f, 0.75f);
		List<ShadowSoundPool.Playback> played = shadowOf(sounds)
				.getPathPlaybacks(new File(game.getCacheDir(), CLICK).getPath());
		assertEquals(1, played.size());
		assertEquals(-1, played.get(0).loop);
		assertEquals(0.75f, played.get(0).rightVolume, 0);
		// SoundPool.stop is not seen by the host: the streams kept for the name are what it stops
		Map<?, ?> streams = ReflectionHelpers.getField(pool, "m_sound_streams");
		assertTrue(streams.containsKey(CLICK));
		// Stopping by name removes the stream entry kept for that name.
		game.stopAllSoundEffectsWithName(CLICK);
		assertFalse(streams.containsKey(CLICK));

		// Tearing the activity down ends the pool thread within five seconds and releases the
		// player to the END state.
		controller.pause().stop().destroy();
		pool.join(5000);
		assertFalse(pool.isAlive());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertFalse(game.isMusicActuallyPlaying());
	}

	@Test
	public void audioFocusGatesMusic()
	{
		MainGameActivity game = GameHost.boot().get();
		ShadowAudioManager audio = shadowOf(game.getSystemService(AudioManager.class));
		// Each play asks for focus, so the next answer is set before it; when focus is refused,
		// music stays stopped.
		audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
		game.playBackgroundMusic(THEME, 1f, false);
		assertFalse(game.isMusicActuallyPlaying());
		audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
		game.playBackgroundMusic(THEME, 1f, false);
		assertTrue(game.isMusicActuallyPlaying());
		// The listener passed with the last granted request is called by hand: a loss pauses the
		// music and a gain resumes it.
		AudioManager.OnAudioFocusChangeListener listener = audio.getLastAudioFocusRequest().listener;
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertFalse(game.isMusicActuallyPlaying());
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(game.isMusicActuallyPlaying());
	}

	@Test
	public void textRenderedForEngine()
	{
		MainGameActivity game = GameHost.boot().get();
		// Every returned name must be a key of the system font map.
		String[] fonts = game.enumSysFontNames();
		assertTrue(fonts.length > 0);
		for (String font : fonts)
			assertTrue(font, Typeface.getSystemFontMap().containsKey(font));
		game.initRenderTypeface("monospace");
		// Monospace gives equal widths for narrow and wide glyphs and serif does not, which shows
		// that initRenderTypeface switched the face.
		assertEquals(game.renderA8R8G8B8Text("iii", 20, -1, false).width, game.renderA8R8G8B8Text("WWW", 20, -1, false).width);
		game.initRenderTypeface("serif");
		assertTrue(game.renderA8R8G8B8Text("iii", 20, -1, false).width < game.renderA8R8G8B8Text("WWW", 20, -1, false).width);
		assertTrue(game.canRenderSymbol('A'));
		// A private-use code point has no glyph in the chosen face.
		assertFalse(game.canRenderSymbol('\uE000'));

		// Size 40 in opaque colour 0xFF3366CC; the buffer holds one int per pixel, row by row,
		// width × height in all.
		ImageBuffer text = game.renderA8R8G8B8Text("Hi", 40, 0xFF3366CC, false);
		assertEquals(text.width * text.height, text.data.length);
		// The rendered height is at least the font size and less than twice it.
		assertTrue(text.height >= 40 && text.height < 80);
		// Scans for the leftmost and rightmost columns with any alpha, and counts the fully opaque
		// pixels, each of which must carry exactly the requested colour.
		int solid = 0, left = text.width, right = -1;
		for (int i = 0; i < text.data.length; i++)
		{
			if (text.data[i] >>> 24 == 0)
				continue;
			left = Math.min(left, i % text.width);
			right = Math.max(right, i % text.width);
			if (text.data[i] >>> 24 == 0xFF)
			{
				solid++;
				assertEquals(0xFF3366CC, text.data[i]);
			}
		}
		// More than 50 opaque pixels, and ink within 6 columns of both edges, so the text fills
		// the buffer's width with little padding.
		assertTrue(solid > 50 && left < 6 && right > text.width - 6);

		// grayscale: the colour is ignored and every channel holds the coverage
		ImageBuffer gray = game.renderA8R8G8B8Text("Hi", 40, 0xFF3366CC, true);
		assertEquals(text.width, gray.width);
		solid = 0;
		for (int pixel : gray.data)
		{
			// Multiplying the alpha byte by 0x01010101 copies it into all four bytes, so alpha
			// 0x80 gives 0x80808080 and a fully covered pixel gives -1.
			assertEquals((pixel >>> 24) * 0x01010101, pixel);
			solid += pixel == -1 ? 1 : 0;
		}
		assertTrue(solid > 50);
	}

	@Test
	public void convertKeepsTheLongerSideWithinBounds()
	{
		// A 400×200 bitmap, 2:1 landscape, filled with one opaque colour.
		Bitmap wide = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		wide.eraseColor(0xFF123456);
		// With bounds 50 and 100 and the flag true, the longer side becomes 100 and the shorter
		// 50, which is 400×200 scaled by 1/4; the last pixel keeps the fill colour.
		ImageBuffer shrunk = ImageBuffer.convert(wide, 50, 100, true);
		assertEquals(100, shrunk.width);
		assertEquals(50, shrunk.height);
		assertEquals(0xFF123456, shrunk.data[shrunk.data.length - 1]);
		// With the flag false, the same bitmap and bounds give 100×100.
		ImageBuffer clamped = ImageBuffer.convert(wide, 50, 100, false);
		assertEquals(100, clamped.width);
		assertEquals(100, clamped.height);
		// A 20×10 bitmap grows until its longer side reaches the lower bound 50, which gives
		// 50×25.
		ImageBuffer grown = ImageBuffer.convert(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888), 50, 100, true);
		assertEquals(50, grown.width);
		assertEquals(25, grown.height);
		// 400 already lies between 50 and 1000, so the width is kept.
		assertEquals(400, ImageBuffer.convert(wide, 50, 1000, true).width);
		// A null bitmap gives null, not an empty buffer.
		assertNull(ImageBuffer.convert(null, 50, 100, true));
		// clear drops the pixel array and sets the width to zero.
		shrunk.clear();
		assertNull(shrunk.data);
		assertEquals(0, shrunk.width);
	}
}
