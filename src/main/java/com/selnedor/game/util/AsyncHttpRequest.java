/*
 * Performs an HTTP GET on a background thread with the Apache DefaultHttpClient and returns the
 * response body as text to a Listener on the main thread, with the caller's cookie. Only the first
 * URL passed to execute is used.
 */
package com.selnedor.game.util;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AsyncHttpRequest extends AsyncTask<String,Void,String> {
    public interface Listener {
        void onRequestSucceeded(int cookie, String result);
        void onRequestFailed(int cookie);
    }

    public AsyncHttpRequest(int cookie, Listener listener)
    {
        this.cookie = cookie;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String ... params)
    {
        if( params.length == 0 ) return null;

        // Lines are joined with no separator because readLine strips line endings, so a body with
        // lines a and b comes back as ab.
        StringBuffer result = new StringBuffer(1024);
        result.delete(0,1024);
        DefaultHttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(params[0]);
        try
        {
            HttpResponse response = client.execute(request);
            HttpEntity httpEntity = response.getEntity();
            InputStream is = httpEntity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line = null;
            while( (line = reader.readLine() ) != null) result.append(line);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // Any exception, such as a malformed URL or network error, nulls the result so the
            // listener gets onRequestFailed; the HTTP status is not checked, so an error page
            // counts as success.
            result = null;
        }
        return (result == null ? null : result.toString());
    }

    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);
        if( listener == null ) return;
        if(result != null) listener.onRequestSucceeded(cookie,result);
        else listener.onRequestFailed(cookie);
    }

    private int cookie = 0;
    private Listener listener = null;
}
