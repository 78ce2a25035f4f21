package com.selnedor.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes ACTION_SCREEN_OFF on to its IScreenOffReaction; any other action is ignored.
 */
public class ScreenReceiver extends BroadcastReceiver
{
	private final IScreenOffReaction m_reaction;

	public ScreenReceiver(IScreenOffReaction reaction)
	{
		m_reaction = reaction;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// A null reaction is allowed, and then screen-off broadcasts are ignored like any other
		// action.
		if (m_reaction != null && Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
			m_reaction.onScreenOff();
	}
}
