package com.selnedor.game;

import android.content.Intent;
import android.net.Uri;

/**
 * Handles the game's own URI scheme, e.g. shsgame://PROMOCODE, by starting the game with the host
 * as its promo code.
 */
public class UriHandler extends IntentUriHandlerBase
{
	@Override
	protected String getBundleScheme()
	{
		// Only the scheme name, without the "://" that follows it in links.
		return "shsgame";
	}

	@Override
	protected void processIntentUri(Uri uri, Intent intent)
	{
	}
}
