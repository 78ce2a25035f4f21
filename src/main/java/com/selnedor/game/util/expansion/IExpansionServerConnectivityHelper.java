/*
 * Declares two getters, a public key string and a salt byte array.
 */
package com.selnedor.game.util.expansion;

public interface IExpansionServerConnectivityHelper
{
	String getPublicKey();
	byte[] getSALT();
}
