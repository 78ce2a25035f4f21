// Stand-in for Google Mobile Ads (not served by any registry reached here): only the members this project calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
    /** Full screen width, 50 dp tall. */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);
    /** 320 x 50 dp. */
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int widthDp;
    private final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    public int getWidthInPixels(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return widthDp < 0 ? dm.widthPixels : Math.round(widthDp * dm.density);
    }

    public int getHeightInPixels(Context context) {
        // The SDK varies smart banner height by screen; here it is fixed.
        return Math.round(heightDp * context.getResources().getDisplayMetrics().density);
    }
}
