package com.selnedor.game.util;

import android.graphics.Bitmap;

/**
 * Pixels handed to the engine: width x height A8R8G8B8 values (0xAARRGGBB, not premultiplied),
 * row by row from the top left.
 */
public class ImageBuffer {
    public int width = 0;
    public int height = 0;
    public int[] data = null;

    public static ImageBuffer empty() {
        return new ImageBuffer();
    }

    /**
     * With keep_aspect_ratio the bitmap is scaled evenly so its longer side lies between min_size
     * and max_size (max_size wins if they clash); without it each side is clamped on its own.
     * A bitmap already in range is copied unscaled. Null or empty bitmaps give null.
     */
    public static ImageBuffer convert(Bitmap bitmap, int min_size, int max_size, boolean keep_aspect_ratio) {
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) return null;

        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        int new_width, new_height;
        if (keep_aspect_ratio) {
            final int longer = Math.max(width, height);
            // For example, 4000x3000 with min 64 and max 1024 scales by 0.256 to 1024x768, and
            // 32x16 with min 64 grows to 64x32.
            final float scale = (float)clamp(longer, min_size, max_size) / longer;
            // The floor of 1 keeps a thin side from rounding to 0. For example, 3000x1 at max 1000
            // gives 1000x1.
            new_width = Math.max(1, Math.round(width * scale));
            new_height = Math.max(1, Math.round(height * scale));
        } else {
            // Each side is clamped on its own, so shapes change: 2000x100 with max 1024 gives
            // 1024x100.
            new_width = Math.max(1, clamp(width, min_size, max_size));
            new_height = Math.max(1, clamp(height, min_size, max_size));
        }

        final Bitmap scaled = (new_width == width && new_height == height) ? bitmap
                : Bitmap.createScaledBitmap(bitmap, new_width, new_height, true);
        ImageBuffer result = new ImageBuffer();
        result.width = new_width;
        result.height = new_height;
        result.data = new int[new_width * new_height];
        scaled.getPixels(result.data, 0, new_width, 0, 0, new_width, new_height);
        // The caller's bitmap is never recycled here, only the scaled copy.
        if (scaled != bitmap) scaled.recycle();
        return result;
    }

    public void clear() {
        data = null;
        width = 0;
        height = 0;
    }

    private static int clamp(int value, int min_value, int max_value) {
        return Math.min(max_value, Math.max(min_value, value));
    }
}
