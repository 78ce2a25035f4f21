/*
 * Downloads a URL into a local file on a background thread, taking the source URL and target path
 * from an AsyncHttpFileRequestParam. It reports success or failure to a Listener on the main
 * thread, together with the cookie and the same param object. The result carries a flag that
 * starts false and is set true only after the whole body has been written and the file closed.
 */
package com.selnedor.game.util;

import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class AsyncHttpFileRequest extends AsyncTask<AsyncHttpFileRequestParam,Void,AsyncHttpFileRequestResult> {
    public interface Listener {
        void onRequestSucceeded(int cookie, AsyncHttpFileRequestParam request_params);
        void onRequestFailed(int cookie, AsyncHttpFileRequestParam request_params);
    }
    public AsyncHttpFileRequest(int cookie, Listener listener)
    {
        this.cookie = cookie;
        this.listener = listener;
    }

    @Override
    protected AsyncHttpFileRequestResult doInBackground(AsyncHttpFileRequestParam... request_params)
    {
        /*
            request_params[0] - request params (URL to download buffer: in member and filepath to save file into: out member)
        */

        if(request_params.length < 1) return new AsyncHttpFileRequestResult(false, new AsyncHttpFileRequestParam("",""));
        // The result starts as failed, so any exception below reports failure without further
        // bookkeeping.
        AsyncHttpFileRequestResult request_result = new AsyncHttpFileRequestResult(false,request_params[0]);

        try
        {
            URL url = new URL(request_params[0].in);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();

            FileOutputStream fos = new FileOutputStream(request_params[0].out);
            // Copies the body in 1024-byte chunks until read signals end of stream with -1.
            byte[] buf = new byte[1024];
            int length_read = 0;
            while((length_read = input.read(buf)) > 0) fos.write(buf, 0, length_read);
            fos.close();

            request_result.succeded = true;

        }
        catch(SocketTimeoutException ex) {request_result.succeded = false; }
        catch(IOException ex) {request_result.succeded = false; }
        return request_result;
    }

    @Override
    protected void onPostExecute(AsyncHttpFileRequestResult request_result)
    {
        super.onPostExecute(request_result);
        if( listener == null ) return;
        // The listener gets back the param object it supplied, so it can find the written file's
        // path in out.
        if(request_result != null && request_result.succeded) listener.onRequestSucceeded(cookie, request_result.request_params);
        else listener.onRequestFailed(cookie, request_result.request_params);
    }

    private int cookie = 0;
    private Listener listener = null;
}
