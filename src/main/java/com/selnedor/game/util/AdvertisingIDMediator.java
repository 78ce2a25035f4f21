/*
 * Caches the device advertising ID in the app's private shared preferences. requestID starts an
 * AsyncAdvertisingIDRequest whose success callback stores the result under a fixed key. getID and
 * hasID only read that preference, so they report nothing until some request has completed. Each
 * method opens the same preferences file by name, so the stored value outlives any instance of
 * this class.
 */
package com.selnedor.game.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class AdvertisingIDMediator
{
    private final String TAG = AdvertisingIDMediator.class.getName();

    private final String GAMEHELPER_SHARED_PREFS = "GAMEAPP_SHARED_PREFS";
    private final String KEY_ADVERTISING_ID = "KEY_ADVERTISING_ID";

    public AdvertisingIDMediator(Context app_context) { m_app_context = app_context; }
    /**
     * Returns an empty string when nothing is stored, so only hasID tells a missing value apart
     * from a stored empty one.
     */
    public String getID() {
        String res = "";
        SharedPreferences prefs = m_app_context.getSharedPreferences(GAMEHELPER_SHARED_PREFS, Context.MODE_PRIVATE);
        if(prefs.contains(KEY_ADVERTISING_ID)) res = prefs.getString(KEY_ADVERTISING_ID, "");
        return res;
    }
    public final boolean hasID()
    {
        SharedPreferences prefs = m_app_context.getSharedPreferences(GAMEHELPER_SHARED_PREFS, Context.MODE_PRIVATE);
        return prefs.contains(KEY_ADVERTISING_ID);
    }

    /**
     * The cookie 1 is passed along but neither callback reads it; a failure is only logged and
     * leaves any earlier stored ID in place.
     */
    public void requestID()
    {
        AsyncAdvertisingIDRequest request = new AsyncAdvertisingIDRequest(
                m_app_context,
                1,
                new AsyncAdvertisingIDRequest.Listener() {
                    @Override
                    public void onRequestSucceeded(int cookie, String result) {
                        Log.i(TAG, "AdvertisingID recieved: " + result);
                        storeAdvertisingID(result);
                    }

                    @Override
                    public void onRequestFailed(int cookie) {
                        Log.e(TAG,"AdvertisingID request failed");
                    }
                }
        );
        request.execute();
    }
    private void storeAdvertisingID(String id)
    {
        SharedPreferences prefs = m_app_context.getSharedPreferences(GAMEHELPER_SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_ADVERTISING_ID, id);
        // commit writes synchronously on the calling thread, which here is the main thread because
        // AsyncTask delivers the callback there.
        editor.commit();
    }

    private final Context m_app_context;
}
