/*
 * Supplies the expansion-download helper with the key from the base class's publicKey() and a salt
 * made from the default-charset bytes of a constant string.
 */
package com.selnedor.game;

import com.selnedor.game.shared.GameAppBase;
import com.selnedor.game.util.expansion.IExpansionServerConnectivityHelper;

abstract public class GameApp extends GameAppBase implements IExpansionServerConnectivityHelper
{
	@Override
	public String getPublicKey() {
		return publicKey();
	}

	@Override
	public byte[] getSALT(){
		return "YOUR_SALT_HERE".getBytes();
	}
}
