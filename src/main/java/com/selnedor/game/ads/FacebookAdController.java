/*
 * Shared base for the ad controllers, storing the placement id and the FacebookAdSDKSupport that
 * created them, through which they reach the game activity.
 */
package com.selnedor.game.ads;

abstract class FacebookAdController implements IAdController {
    protected final String m_placement;
    protected final FacebookAdSDKSupport m_facebook_sdk_support;

    FacebookAdController(FacebookAdSDKSupport support, final String placement) {
        m_placement = placement;
        m_facebook_sdk_support = support;
    }
}
