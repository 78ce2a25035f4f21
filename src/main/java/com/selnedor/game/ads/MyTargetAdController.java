/*
 * Base for placement controllers; it holds the placement id and the shared support object that
 * owns them and relays their events.
 */
package com.selnedor.game.ads;

abstract class MyTargetAdController implements IAdController {
	protected final int m_placement;
	protected final MyTargetSDKSupport m_mytarget_sdk_support;

	MyTargetAdController(MyTargetSDKSupport mytarget_sdk_support, int placement) {
		m_placement = placement;
		m_mytarget_sdk_support = mytarget_sdk_support;
	}
}
