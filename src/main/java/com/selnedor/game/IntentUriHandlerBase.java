/*
 * Trampoline activity for URI intents. It builds the app's launch intent, marks it single-top with
 * INTENT_ACTION, lets the base class and then the subclass add extras from the URI, starts it and
 * finishes. An intent without data only finishes, and a null intent leaves the activity running.
 */
package com.selnedor.game;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public abstract class IntentUriHandlerBase extends Activity
{
    static public final String INTENT_ACTION = "shs_action_handle_uri";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        if(i != null)
        {
            Uri uri = i.getData();
            Log.i("URI HANDLER", String.valueOf(uri));

            if(uri != null)
            {
                PackageManager pm = getPackageManager();
                Intent launchIntent = pm.getLaunchIntentForPackage(getPackageName());
                // SINGLE_TOP makes an existing instance at the top of the task receive the intent
                // instead of a new instance being stacked.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                launchIntent.setAction(INTENT_ACTION);

                // Base extras are added first, so a subclass writing the same key replaces
                // promo_code.
                inner_processIntentUri(uri, launchIntent);
                processIntentUri(uri, launchIntent);

                startActivity(launchIntent);
            }

            finish();
        }
    }

    private void inner_processIntentUri(Uri uri, Intent intent){
        String scheme = uri.getScheme();
        String host = uri.getHost();
        // getScheme or getHost can return null for some URIs; the host is forwarded only for the
        // bundle scheme.
        if(scheme != null && scheme.compareTo(getBundleScheme()) == 0) {
            if(host != null && !host.isEmpty())
                intent.putExtra("promo_code", host);
        }
    }

    protected abstract String getBundleScheme();
    protected abstract void processIntentUri(Uri uri, Intent intent);
}
