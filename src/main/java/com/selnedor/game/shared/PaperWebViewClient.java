/*
 * Extends the banner WebView client so that every navigation is first forwarded to native code,
 * split into scheme, host, encoded path and encoded query. appaction URLs stop there, file URLs
 * are passed whole to nativeProcessLocalURL, and anything else falls through to the base scheme
 * handling.
 */
package com.selnedor.game.shared;

import android.net.Uri;
import android.util.Log;
import android.webkit.URLUtil;
import android.webkit.WebView;

public class PaperWebViewClient extends BaseWebViewClient {

	public PaperWebViewClient(GameActivityBaseCore _activity)
	{
		super(_activity);
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		boolean result = false;
		Uri uri = Uri.parse(url);
		final String host = uri.getHost();
		final String scheme = uri.getScheme();
		final String path = uri.getEncodedPath();
		final String query = uri.getEncodedQuery();	

		Log.i("PaperWebViewClient", "scheme: " + scheme + " host: " + host + " path: " + path + " query: " + query); 		

        // every request is forwarded to the native side
        m_activity.runOnGlSurface(new Runnable() {

			@Override
			public void run() {
				nativeProcessURLRequest(scheme, host, path, query);
			}
		});
        
        if (scheme.compareTo("appaction") == 0) 
        {
            // default custom action redirection - nothing else to do
            result = true;
        }

        if (!result) {
	        if (URLUtil.isFileUrl(url)) {
	        	nativeProcessLocalURL(url);
	        	result = true;
	        } else {
				result = super.shouldOverrideUrlLoading(view, url);
	        }
		}
        
        return result;

	}
	
	public native void nativeProcessURLRequest(String scheme, String host, String path, String query);
	public native void nativeProcessLocalURL(String url);
	
}
