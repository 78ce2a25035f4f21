// Stand-in for the myTarget SDK (not served by any registry reached here): only the members this project calls.
package com.my.target.common.models;

import android.graphics.Bitmap;
import android.graphics.Color;

public final class ImageData {
    private final Bitmap bitmap;

    /** Stand-in only: a plain grey placeholder image of the given size. */
    public ImageData(int width, int height) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
    }

    public Bitmap getBitmap() { return bitmap; }
    public int getWidth() { return bitmap.getWidth(); }
    public int getHeight() { return bitmap.getHeight(); }
}
