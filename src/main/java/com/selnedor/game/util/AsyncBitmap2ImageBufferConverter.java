/*
 * Converts one Bitmap to an ImageBuffer off the main thread with ImageBuffer.convert, using the
 * size limits and flag given at construction, then reports the outcome and the caller's cookie to
 * a Listener on the main thread.
 */
package com.selnedor.game.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public class AsyncBitmap2ImageBufferConverter extends AsyncTask<Bitmap,Void,ImageBuffer> {
    public interface Listener {
        void onBitmap2ImageBufferConversionSucceeded(int cookie, ImageBuffer result);
        void onBitmap2ImageBufferConversionFailed(int cookie);
    }

    public AsyncBitmap2ImageBufferConverter(int cookie, int width_max, int height_max, boolean is_in_postdata, Listener listener) {
        this.cookie = cookie;
        this.listener = listener;
        this.is_in_postdata = is_in_postdata;
        this.width_max = width_max;
        this.height_max = height_max;
    }

    @Override
    protected ImageBuffer doInBackground(Bitmap... bitmap) {
        // Only the first bitmap passed to execute is used; passing none gives null, which is
        // reported as failure, as is a null from convert.
        if(bitmap.length == 0) return null;
        else return ImageBuffer.convert(bitmap[0], width_max, height_max, is_in_postdata);
    }

    @Override
    protected void onPostExecute(ImageBuffer result) {
        super.onPostExecute(result);
        if( listener != null )
        {
            if( result != null ) listener.onBitmap2ImageBufferConversionSucceeded(cookie, result);
            else listener.onBitmap2ImageBufferConversionFailed(cookie);
        }
    }

    private final Listener listener;
    private final int cookie;
    private final boolean is_in_postdata;
    private final int width_max, height_max;
}
