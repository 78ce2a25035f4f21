package com.selnedor.game;

import android.os.Bundle;
import android.util.Log;

import com.selnedor.game.ge.GameEngineActivity;

import java.io.IOException;

/**
 * The game activity of this build: it hands the shared code its resources and preloads the music
 * shipped in the assets.
 */
public class MainGameActivity extends GameEngineActivity
{
	private static final String MUSIC_ASSETS_PATH = "music";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// These are all assigned before super.onCreate, so they are already set while it runs.
		R_APP_NAME = R.string.app_name;
		R_APP_DATA_PATH = R.string.app_data_path;
		R_APP_SOUNDS_PATH = R.string.app_sounds_path;
		R_APP_FLURRY_ID = R.string.flurry_id;
		// The Google ads id is taken from the AdMob banner unit id.
		R_APP_GOOGLE_ADS_ID = R.string.admob_banner_ad_unit_id;
		R_APP_CHARTBOOST_ID = R.string.chartboost_id;
		R_APP_CHARTBOOST_SIGNATURE = R.string.chartboost_signature;

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void preloadAllMusic()
	{
		try
		{
			// The listing gives bare names, so the folder is put in front. Every entry is passed
			// on, sub-folders included.
			for (String track : getAssets().list(MUSIC_ASSETS_PATH))
				loadBackgroundMusic(MUSIC_ASSETS_PATH + "/" + track);
		}
		catch (IOException e)
		{
			// After a listing failure no track is preloaded at all.
			Log.e("music", "music preload failed: " + e.getMessage());
		}
	}
}
