/*
 * Downloads an image over HTTP on a background thread, decodes it into a Bitmap, then tells a
 * Listener on the main thread whether decoding produced one. Only the first URL passed to execute
 * is used, and the cookie is passed back unchanged.
 */
package com.selnedor.game.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncHttpBitmapRequest extends AsyncTask<String,Void,Bitmap> {
    public interface Listener {
        void onRequestSucceeded(int cookie, Bitmap result);
        void onRequestFailed(int cookie);
    }

    public AsyncHttpBitmapRequest(int cookie, Listener listener)
    {
        this.cookie = cookie;
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(String ... strings)
    {
     /*
       strings[0] - URL to get bitmap from
     */
        if( strings.length == 0 ) return null;

        URL url;
        HttpURLConnection connection;
        Bitmap bitmap = null;
        try
        {
            url = new URL(strings[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream returns null for data it can't decode, which ends up as a failure
            // callback just like a thrown error.
            bitmap = BitmapFactory.decodeStream(input);
        }
        catch(IOException ex){}
        catch(OutOfMemoryError err){}
        // I/O errors and running out of memory while decoding are swallowed, so bitmap stays null.
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result)
    {
        super.onPostExecute(result);
        if( listener == null ) return;
        if(result != null) listener.onRequestSucceeded(cookie,result);
        else listener.onRequestFailed(cookie);
    }

    private int cookie = 0;
    private Listener listener = null;
}
