package com.selnedor.game.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;

/**
 * Renders text for the engine with the system's fonts.
 */
public class FontRenderer {
    /**
     * The fonts folder of the system partition.
     */
    private static final File FONTS_DIR = new File(Environment.getRootDirectory(), "fonts");
    private static final String[] FONT_EXTENSIONS = { ".ttf", ".otf", ".ttc" };
    // used when the fonts folder cannot be read
    private static final String[] DEFAULT_FAMILIES = { "sans-serif", "serif", "monospace" };

    private Typeface m_typeface = Typeface.DEFAULT;

    /**
     * The font files of the system fonts folder without their extension, sorted; the generic
     * family names when that folder is missing or empty.
     */
    public String[] enumSysFontNames() {
        File[] files = FONTS_DIR.listFiles();
        // A copy is returned so callers cannot change the defaults.
        if (files == null || files.length == 0) return DEFAULT_FAMILIES.clone();

        String[] names = new String[files.length];
        for (int i = 0; i < files.length; ++i) {
            final String file_name = files[i].getName();
            final int dot = file_name.lastIndexOf('.');
            // A name that starts with its only dot stays whole; "Roboto-Bold.ttf" gives
            // "Roboto-Bold". Names are not made unique, so "A.ttf" and "A.otf" both give "A".
            names[i] = dot > 0 ? file_name.substring(0, dot) : file_name;
        }
        Arrays.sort(names);
        return names;
    }

    /**
     * A name from enumSysFontNames loads that font file; any other name is taken as a family name.
     */
    public void initTypeface(String name) {
        // Cleared first, so a font file that fails to load falls back to the family lookup below.
        m_typeface = null;
        if (name != null) {
            // Extensions are tried in this order. The first file that exists ends the search, even
            // if it fails to load.
            for (String extension : FONT_EXTENSIONS) {
                final File font_file = new File(FONTS_DIR, name + extension);
                if (font_file.exists()) {
                    try {
                        m_typeface = Typeface.createFromFile(font_file);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
        // A null name gives the default family.
        if (m_typeface == null) m_typeface = Typeface.create(name, Typeface.NORMAL);
    }

    public boolean hasSymbol(char symbol) {
        return newPaint().hasGlyph(String.valueOf(symbol));
    }

    /**
     * One line of text, anti-aliased, in an image as wide as the text and as high as the font's
     * top-to-bottom extent (at least 1x1). In grayscale mode the colour is ignored and every channel
     * of a pixel, alpha included, holds the text's coverage there (0 none, 255 full).
     */
    public ImageBuffer renderA8R8G8B8Text(String text, float size, int argb_color, boolean grayscale) {
        if (text == null) text = "";
        Paint paint = newPaint();
        paint.setTextSize(size);
        paint.setColor(grayscale ? Color.WHITE : argb_color);

        final Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        // Rounded up so the last glyph is not clipped. Empty text gives a blank 1x1 image.
        final int width = Math.max(1, (int)Math.ceil(paint.measureText(text)));
        // top is negative and bottom positive. For example, top -30 and bottom 8 give height 38
        // with the baseline at y 30.
        final int height = Math.max(1, metrics.bottom - metrics.top);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -metrics.top, paint);

        // With sizes 1 to MAX_VALUE nothing is scaled; the pixels are only copied.
        ImageBuffer result = ImageBuffer.convert(bitmap, 1, Integer.MAX_VALUE, true);
        bitmap.recycle();
        if (grayscale) {
            for (int i = 0; i < result.data.length; ++i)
                result.data[i] = (result.data[i] >>> 24) * 0x01010101;
        }
        return result;
    }

    private Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(m_typeface);
        return paint;
    }
}
