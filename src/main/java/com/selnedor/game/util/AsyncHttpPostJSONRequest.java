/*
 * Posts a JSON string to a URL on a background thread through HttpPostJSONRequest.execute, then
 * hands the response string, or a failure, to a Listener on the main thread with the caller's
 * cookie.
 */
package com.selnedor.game.util;

import android.os.AsyncTask;

public class AsyncHttpPostJSONRequest extends AsyncTask<String,Void,String> {
    public interface Listener {
        void onRequestSucceeded(int cookie, String result);
        void onRequestFailed(int cookie);
    }

    public AsyncHttpPostJSONRequest(int cookie, Listener listener)
    {
        this.cookie = cookie;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String ... params)
    {
        // execute must get the URL first and the JSON body second, both non-null and non-empty;
        // otherwise no request is made and failure is reported, as it is for a null response.
        if(params.length >= 2 && params[param_URL] != null && !params[param_URL].isEmpty() && params[param_JSON_data] != null && !params[param_JSON_data].isEmpty() )
            return HttpPostJSONRequest.execute(params[param_URL], params[param_JSON_data]);
        else
            return null;
    }

    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);
        if( listener == null ) return;
        if(result != null) listener.onRequestSucceeded(cookie,result);
        else listener.onRequestFailed(cookie);
    }

    private final int param_URL = 0, param_JSON_data = 1;
    private int cookie = 0;
    private Listener listener = null;
    private final String CRLF = "\r\n";
}
