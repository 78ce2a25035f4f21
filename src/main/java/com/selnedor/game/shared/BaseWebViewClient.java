/*
 * Intercepts navigation inside the game's full-screen banner WebView and turns special URL schemes
 * into actions through the owning activity. A banner-image link opens a dialog whose buttons
 * either open the target link or dismiss it. A close-fullscreen-banner link hides the view, and
 * market or play links open the store at once. Each path logs an analytics event, and any other
 * URL is loaded back into the same view.
 */
package com.selnedor.game.shared;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BaseWebViewClient extends WebViewClient {

	protected final GameActivityBaseCore m_activity;
	
	public BaseWebViewClient(GameActivityBaseCore _activity)
	{
		super();
		m_activity = _activity;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, String url)
	{
		final Uri uri = Uri.parse(url);
		final String scheme = uri.getScheme();
		
		boolean did_handle = false;
		
		boolean force_close_webview = false;
		
		// A banner-image URL carries the game name and the target link in its name and href query
		// parameters; the dialog title becomes "Download " plus that name.
		if (scheme.compareTo("banner-image") == 0) {
			final String game_name = uri.getQueryParameter("name");
			final String goto_url = uri.getQueryParameter("href");
			AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
			
			// The dialog cannot be cancelled, so it only closes through one of its two buttons,
			// and each button logs its own event and hides the view.
			builder.setTitle("Download "+ game_name)
			.setIcon(android.R.drawable.btn_star_big_on)
			.setMessage("Check out our new game - " + game_name)
			.setCancelable(false)
			.setPositiveButton("Go to Google Play", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(goto_url));
					// Without an app for the link (no store installed) it is dropped.
					try {
						m_activity.startActivity(i);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					if (view.getVisibility() != View.GONE){
						view.setVisibility(View.GONE);
					}
					m_activity.logAnalyticsEvent("fullscreenHouseBannerDialogPositiveClicked","game_name",game_name,"goto_url",goto_url);
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (view.getVisibility() != View.GONE){
						view.setVisibility(View.GONE);
					}
					m_activity.logAnalyticsEvent("fullscreenHouseBannerDialogNegativeClicked","game_name",game_name,"goto_url",goto_url);
				}
			});
			
			m_activity.logAnalyticsEvent("fullscreenHouseBannerDialogPoppedUp", "game_name", game_name, "goto_url", goto_url);
			
			AlertDialog alert = builder.create();
			alert.show();
			
			did_handle = true;
		} else if (scheme.compareTo("close-fullscreen-banner") == 0) {
			did_handle = true;
			force_close_webview = true;
			
			m_activity.logAnalyticsEvent("fullscreenHouseBannerCloseButton");
		} else if (scheme.compareTo("market") == 0 || scheme.compareTo("play") == 0) {
			did_handle = true;
			force_close_webview = true;
			m_activity.logAnalyticsEvent("fullscreenHouseBannerWentToGooglePlay", "url", url);
			
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			// Without a store app the link is dropped.
			try {
				m_activity.startActivity(i);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		// This step hides the view for the close and store branches; the dialog branch hides it
		// later, from its buttons.
		if (force_close_webview) {
			view.setVisibility(View.GONE);
		}
		
		// Any other URL is loaded into this same view rather than opened externally.
		if (!did_handle) {
			view.loadUrl(url);
		}
		
		return did_handle;
	}
	
}
