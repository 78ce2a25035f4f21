package com.selnedor.game;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.selnedor.game.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Owns the music players (one per loaded track, MediaPlayer) and the sound-effect pool
 * (SoundPool). Every call does its work at once under this object's lock, so calls from the UI and
 * GL threads stay in order; the thread itself only lives until reset().
 * Names are asset paths; leading and trailing separators are ignored.
 */
public class AudioPoolThread extends Thread
{
	private static final String TAG = "AudioPoolThread";
	private static final int MAX_STREAMS = 8;

	private Context m_context = null;
	/**
	 * Only reset() clears this; run() waits until then.
	 */
	private boolean m_running = true;

	// music: prepared players by track name, the current one, and whether it was paused
	private final Map<String, MediaPlayer> m_music_players = new HashMap<String, MediaPlayer>();
	private MediaPlayer m_player = null;
	private boolean m_music_paused = false;

	// sound effects: sound id by name, and the streams each name has started
	private SoundPool m_sound_pool = null;
	private final Map<String, Integer> m_sound_ids = new HashMap<String, Integer>();
	private final Map<String, List<Integer>> m_sound_streams = new HashMap<String, List<Integer>>();

	public AudioPoolThread()
	{
		super(TAG);
	}

	/**
	 * wait() gives up the lock, so the synchronized calls still run while this thread waits. The
	 * loop covers spurious wakeups, and an interrupt also ends the thread.
	 */
	@Override
	public synchronized void run()
	{
		while (m_running)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	/**
	 * Prepares a player for the track; a track already loaded is left as it is.
	 */
	public synchronized void musicLoad(Context context, String name)
	{
		name = StringUtils.trimPathSeparators(name);
		// Kept so that musicPlay can load tracks on demand. Until a first musicLoad this is null,
		// and musicPlay of an unloaded track does nothing.
		m_context = context.getApplicationContext();
		if (m_music_players.containsKey(name))
			return;

		MediaPlayer player = new MediaPlayer();
		try
		{
			// A failed open is only logged. The track stays out of the map, so every later
			// musicPlay of it tries again.
			AssetFileDescriptor afd = m_context.getAssets().openFd(name);
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			player.prepare();
			m_music_players.put(name, player);
		}
		catch (Exception e)
		{
			Log.e(TAG, "cannot load music " + name, e);
			// The player is released because it was never stored and nothing else can reach it.
			player.release();
		}
	}

	/**
	 * Loads the track if needed, rewinds a different one that was playing, and starts this one.
	 */
	public synchronized void musicPlay(String name, float volume, boolean loop)
	{
		name = StringUtils.trimPathSeparators(name);
		if (!m_music_players.containsKey(name) && m_context != null)
			musicLoad(m_context, name);
		MediaPlayer player = m_music_players.get(name);
		if (player == null)
			return;

		// musicStop acts on m_player, so it must run before m_player is switched to the new track.
		if (m_player != null && m_player != player)
			musicStop();
		m_player = player;
		m_player.setVolume(volume, volume);
		m_player.setLooping(loop);
		m_player.start();
		m_music_paused = false;
	}

	public synchronized void musicPause()
	{
		// The flag is set only when music was really playing, so musicResume never starts a
		// stopped or never-started track.
		if (m_player != null && m_player.isPlaying())
		{
			m_player.pause();
			m_music_paused = true;
		}
	}

	/**
	 * Resumes only music that musicPause stopped.
	 */
	public synchronized void musicResume()
	{
		if (m_player != null && m_music_paused)
		{
			m_player.start();
			m_music_paused = false;
		}
	}

	/**
	 * Stops and rewinds; the player stays prepared so the track can be played again.
	 */
	public synchronized void musicStop()
	{
		if (m_player != null)
		{
			if (m_player.isPlaying())
				m_player.pause();
			// A prepared player rewound here restarts from the beginning on the next start().
			m_player.seekTo(0);
		}
		m_music_paused = false;
	}

	public synchronized void setMusicVolume(float volume)
	{
		if (m_player != null)
			m_player.setVolume(volume, volume);
	}

	public synchronized boolean isMusicPlaying()
	{
		return m_player != null && m_player.isPlaying();
	}

	/**
	 * Loads every file in the asset folder path, each named by its asset path ("sounds/click.ogg").
	 * SoundPool cannot read from inside the APK by path, so each file is first copied under the
	 * cache dir.
	 */
	public synchronized void soundLoad(Context context, String path)
	{
		path = StringUtils.trimPathSeparators(path);
		// The pool is created on first use, and at most MAX_STREAMS sounds play at once.
		if (m_sound_pool == null)
			m_sound_pool = new SoundPool.Builder().setMaxStreams(MAX_STREAMS).build();

		String[] files = null;
		try
		{
			files = context.getAssets().list(path);
		}
		catch (Exception e)
		{
			Log.e(TAG, "cannot list sounds in " + path, e);
		}
		if (files == null)
			return;

		for (String file : files)
		{
			// This joined path is the key soundPlay and soundStop look up, after their own
			// trimming.
			final String name = path.isEmpty() ? file : path + File.separator + file;
			// Names already loaded are skipped, so loading the same folder again costs nothing.
			if (m_sound_ids.containsKey(name))
				continue;
			try
			{
				// The copy mirrors the asset path under the cache dir and overwrites any earlier
				// copy.
				File copy = new File(context.getCacheDir(), name);
				copy.getParentFile().mkdirs();
				InputStream in = context.getAssets().open(name);
				FileOutputStream out = new FileOutputStream(copy);
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) > 0)
					out.write(buffer, 0, read);
				out.close();
				in.close();

				// Loading finishes in the background, so a play right after this may return stream
				// 0.
				int sound_id = m_sound_pool.load(copy.getAbsolutePath(), 1);
				// A 0 id leaves the name unregistered, so the next soundLoad of the folder retries
				// it.
				if (sound_id != 0)
					m_sound_ids.put(name, sound_id);
			}
			catch (Exception e)
			{
				// sub-folders cannot be opened and are skipped
				Log.w(TAG, "cannot load sound " + name + ": " + e);
			}
		}
	}

	public synchronized void soundPlay(String name, boolean loop, float left_volume, float right_volume)
	{
		name = StringUtils.trimPathSeparators(name);
		Integer sound_id = m_sound_ids.get(name);
		if (m_sound_pool == null || sound_id == null)
			return;

		// A loop value of -1 repeats until stopped and 0 plays once. Stream 0 means nothing
		// started, and it is not recorded.
		int stream_id = m_sound_pool.play(sound_id, left_volume, right_volume, 1, loop ? -1 : 0, 1.0f);
		if (stream_id == 0)
			return;
		List<Integer> streams = m_sound_streams.get(name);
		if (streams == null)
		{
			streams = new ArrayList<Integer>();
			m_sound_streams.put(name, streams);
		}
		// The list grows with every play and is emptied only by soundStop or reset, so streams
		// that ended on their own stay listed.
		streams.add(stream_id);
	}

	/**
	 * Stops every stream started for that name.
	 */
	public synchronized void soundStop(String name)
	{
		List<Integer> streams = m_sound_streams.remove(StringUtils.trimPathSeparators(name));
		if (m_sound_pool == null || streams == null)
			return;
		for (int stream_id : streams)
			m_sound_pool.stop(stream_id);
	}

	/**
	 * Stops and releases everything and ends the thread.
	 */
	public synchronized void reset()
	{
		for (MediaPlayer player : m_music_players.values())
			player.release();
		m_music_players.clear();
		m_player = null;
		m_music_paused = false;

		if (m_sound_pool != null)
		{
			m_sound_pool.release();
			m_sound_pool = null;
		}
		m_sound_ids.clear();
		m_sound_streams.clear();

		// The methods keep working after this; a later soundLoad builds a new pool.
		m_running = false;
		// Wakes run() so it sees m_running false and returns.
		notifyAll();
	}
}
