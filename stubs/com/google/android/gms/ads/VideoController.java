// Stand-in for Google Mobile Ads (not served by any registry reached here): only the members this project calls.
package com.google.android.gms.ads;

/** The stand-in's native ads carry no video. */
public final class VideoController {
    VideoController() {}

    /**
     * Always false here, unlike the real controller.
     */
    public boolean hasVideoContent() { return false; }

    public float getAspectRatio() { return 0.0f; }
}
