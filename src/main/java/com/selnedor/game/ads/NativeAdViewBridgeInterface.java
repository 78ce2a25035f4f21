/*
 * These are the calls a native ad view accepts for placement, visibility, teardown and access.
 */
package com.selnedor.game.ads;

import android.view.View;

public interface NativeAdViewBridgeInterface {
    void setPosition(final int x, final int y, final int width, final int height);
    void setVisibility(final int visibility);
    void destroy();
    void beforeDestroy();
    View getView();
}
