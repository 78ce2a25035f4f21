/*
 * Fetches the advertising ID from Google Play services on a background thread and reports it
 * through a Listener on the main thread. doInBackground turns every failure into a null string.
 * onPostExecute maps null to onRequestFailed and anything else to onRequestSucceeded, returning
 * the caller's cookie unchanged so one listener can tell several requests apart.
 */
package com.selnedor.game.util;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

/* Requires Google Play services */
public final class AsyncAdvertisingIDRequest extends AsyncTask<Void, Void, String>
{
    public interface Listener {
        void onRequestSucceeded(int cookie, String result);

        void onRequestFailed(int cookie);
    }
    public AsyncAdvertisingIDRequest(Context app_context, int cookie, Listener listener) {
        this.cookie = cookie;
        this.listener = listener;
        this.m_app_context = app_context;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Each exception from the lookup is printed and swallowed, leaving AdInfo null.
        AdvertisingIdClient.Info AdInfo = null;

        try {
            AdInfo = AdvertisingIdClient.getAdvertisingIdInfo(m_app_context);
        } catch (GooglePlayServicesNotAvailableException e) {
            // Unrecoverable error connecting to Google Play services (e.g.,
            // the old version of the service doesn't support getting AdvertisingId).
            e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
            // Encountered a recoverable error connecting to Google Play services.
            e.printStackTrace();
        } catch (Exception e) {
            // Unknown issue.
            e.printStackTrace();
        }

        String id = null;

        // When the lookup failed AdInfo is null, so getId throws here and the catch yields null; a
        // null ID from the service takes the same failure path.
        try{
            id = AdInfo.getId();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            id = null;
        }
        return id;
    }

    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);

        // Without a listener the result is simply dropped.
        if (listener == null)
        {
            return;
        }

        if (result != null)
        {
            listener.onRequestSucceeded(cookie, result);
        }
        else
        {
            listener.onRequestFailed(cookie);
        }
    }

    private final Listener listener;
    private final Context m_app_context;
    private final int cookie;
}
