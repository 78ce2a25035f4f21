// Stand-in for Google Mobile Ads (not served by any registry reached here): only the members this project calls.
package com.google.android.gms.ads.formats;

/** The options are accepted and ignored: the stand-in's native ads are always the same. */
public final class NativeAdOptions {
    public static final int ORIENTATION_LANDSCAPE = 2;
    public static final int ADCHOICES_TOP_RIGHT = 1;

    private NativeAdOptions() {}

    public static final class Builder {
        public Builder setImageOrientation(int orientation) { return this; }
        public Builder setAdChoicesPlacement(int placement) { return this; }
        public Builder setRequestMultipleImages(boolean multiple) { return this; }
        public NativeAdOptions build() { return new NativeAdOptions(); }
    }
}
