package com.selnedor.game;

/**
 * The application of this build; the licensing key is a placeholder, as the SALT is.
 */
public class GameMainApp extends GameApp
{
	/**
	 * Overrides GameApp's key and returns this literal on every call.
	 */
	@Override
	protected String publicKey()
	{
		return "YOUR_PUBLIC_KEY_HERE";
	}
}
