/*
 * Loads one native ad placement through the ad SDK and turns it into a NativeAdInfo that the game
 * can read. requestAd clears the held info and loads on a background task. The SDK's onLoad then
 * starts a second task, which asks native code whether the ad is allowed and copies text and
 * resized images into a NativeAdInfo. That task's onPostExecute publishes the info and marks it
 * ready. getInfo attaches a 1-by-1 view to the activity and registers it with the SDK ad before
 * handing the info out, and ready ads older than 30 minutes are re-requested.
 */
package com.selnedor.game.ads;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.my.target.common.models.ImageData;
import com.my.target.nativeads.NativeAd;
import com.my.target.nativeads.banners.NativePromoBanner;
import com.selnedor.game.shared.RuntimeConfiguration;
import com.selnedor.game.util.ImageBuffer;

import java.util.ArrayList;

public class MyTargetNativeAdController extends MyTargetAdController {

	private static final String TAG = MyTargetNativeAdController.class.getName();

	/**
	 * Size bounds passed to ImageBuffer.convert for every icon and image taken from a banner; the
	 * upper bound is the one NativeAdInfo gives for this provider.
	 */
	private static final int MIN_SIZE_THRESHOLD = NativeAdInfo.getMinNativeBannerImageSize();
	private static final int MAX_SIZE_THRESHOLD = NativeAdInfo.getMaxNativeBannerImageSize(NativeAdInfo.PROVIDER_MYTARGET); 

	private NativeAd nativeAd = null;
	
	private NativeAdInfo m_native_ad_info = null;
	
	private boolean m_is_ad_ready = false;
	
	/**
	 * Wall-clock milliseconds when the SDK reported the current ad loaded, set before image
	 * processing starts; isAdReady measures expiry from it.
	 */
	private double m_native_ad_loaded_timestamp = 0;

	/**
	 * 1000 × 60 × 30 = 1,800,000 ms; an ad older than this is treated as not ready and
	 * re-requested.
	 */
	public final static double AD_EXPIRATION_TIME_MILLIS_THRESHOLD = 1000.0 * 60 * 30; // 30 min

	/**
	 * Guards publishing m_native_ad_info and m_is_ad_ready in onPostExecute and the read in
	 * getInfo.
	 */
	private Object syncLock = new Object();
	
	/**
	 * When false, the banner image's width and height go to the native filter; when true both are
	 * sent as 0.
	 */
	private final boolean m_allow_vert_banners;
	
	public MyTargetNativeAdController(MyTargetSDKSupport mytarget_sdk_support, int placement, boolean allow_vert_banners) {
		super(mytarget_sdk_support, placement);

		invalidate();
		
		m_allow_vert_banners = allow_vert_banners;
		
		try {
			// A failure constructing or configuring the SDK ad is only logged, which can leave
			// nativeAd null; requestAd and terminate check for null before using it.
			nativeAd = new NativeAd(m_placement,m_mytarget_sdk_support.accessGameActivity());
		   
		   nativeAd.setListener(new NativeAd.NativeAdListener() {
			@Override
			public void onLoad(NativeAd ad) {
				Log.e(TAG, "Native ad loaded");
				if (ad == null) {
					// Sometime ad can be null, but the callback is still called.  
					Log.e(TAG, "Native ad not loaded! ad is null!");
					invalidate();
				}
				else {
					// Load the ad image (and perform essential resizing)
					// in background - otherwise it may stall the UI thread 
					// if we load the images right into the UI thread. 

					m_native_ad_loaded_timestamp = System.currentTimeMillis();

					// The task publishes its result back on the UI thread in onPostExecute, which
					// is what finally makes the ad ready.
					new NativeAdLoadedProcessingAsyncTask(ad).execute();
				}
			}

			@Override
			public void onNoAd(String reason, NativeAd ad) {
				Log.e(TAG, "Native ad failed to load: " + reason);
				if (null != m_mytarget_sdk_support) {
					// Reports with this controller's placement id, not the zone name.
					m_mytarget_sdk_support.onError(reason,m_placement);
				}
			}

			@Override
			public void onShow(NativeAd ad) {
			}

			@Override
			public void onVideoComplete(NativeAd ad) {
			}

			@Override
			public void onVideoPause(NativeAd ad) {
			}

			@Override
			public void onVideoPlay(NativeAd ad) {
			}

			@Override
			public void onClick(NativeAd ad) {
				if (null != m_mytarget_sdk_support) {
					m_mytarget_sdk_support.onAdClicked(m_placement);
				}
			}
		   });
		   
		   // Images are loaded with the ad so fillInfo can read the icon and main image bitmaps.
		   nativeAd.setAutoLoadImages(true);
		}
		catch (Throwable e) {
			Log.e(TAG,e.getLocalizedMessage(),e);
		}
	}
	
	private ImageBuffer convertToImageBuffer(Bitmap bitmap, boolean keep_ratio) {
		if (null == bitmap) return null;
		return ImageBuffer.convert(bitmap,MIN_SIZE_THRESHOLD, MAX_SIZE_THRESHOLD, keep_ratio);
	}
	
	/**
	 * Always returns a list holding the converted image or nothing, so a successful fillInfo never
	 * leaves images null.
	 */
	private ArrayList<ImageBuffer> convertToImageBufferList(Bitmap bitmap, boolean keep_ratio) {
		ArrayList<ImageBuffer> image_buffer_list = new ArrayList<ImageBuffer>(1);
		ImageBuffer image_buffer = convertToImageBuffer(bitmap, keep_ratio);
		if (null != image_buffer) image_buffer_list.add(image_buffer);
		return image_buffer_list;
	}

	/**
	 * The held info's view is destroyed (on the UI thread) before the info is dropped. Clearing the
	 * timestamp as well means a stale load time can never pass the expiry check.
	 */
	private void cleanup() {
		final NativeAdInfo native_ad_info = m_native_ad_info;
		if (null != native_ad_info && null != native_ad_info.ad_view_bridge) {
			native_ad_info.ad_view_bridge.destroy();
		}
		invalidate();
		m_native_ad_loaded_timestamp = 0; 
	}
	
	/**
	 * Posts SDK unregistration and view teardown to the UI thread, then clears the held info and
	 * timestamp through cleanup; an exception while posting is logged, not thrown.
	 */
	public void terminate() {
		try {
			if (null != m_mytarget_sdk_support) {
				m_mytarget_sdk_support.accessGameActivity().runOnUiThread(new Runnable() {
					public void run() {
						if (null != nativeAd) {
							nativeAd.unregisterView();
						}
						if (null != m_native_ad_info && null != m_native_ad_info.ad_view_bridge) {
							m_native_ad_info.ad_view_bridge.destroy();
						}
					}
				});
			}
		} catch (Throwable e) {
			Log.e(TAG,e.getLocalizedMessage(),e);
		}
		cleanup();		
	}

	/**
	 * Drops any held ad first so isAdReady stays false until the new load is processed, then runs
	 * the SDK load on a background AsyncTask. The logged time covers only this dispatch, not the
	 * load itself.
	 */
	public void requestAd() {
        long t1 = System.currentTimeMillis();
		cleanup();
		new AsyncTask<Void, Void, Void>() {			
			@Override
			protected Void doInBackground(Void... params) {
				if (null != nativeAd) {
					try {
						nativeAd.load();
					} catch (Throwable e){
						Log.e(TAG,e.getLocalizedMessage(),e);
					}
				}
				return null;
			}
		}.execute();
        long tDiff = System.currentTimeMillis() - t1;
        Log.i(TAG,"requestAd() -> " + tDiff + "ms");
	}

	/**
	 * Marks no ad ready without touching the SDK view or the timestamp; cleanup adds both.
	 */
	private void invalidate() {
		m_is_ad_ready = false;
		m_native_ad_info = null;
	}

	/**
	 * Ready means a published info exists and is younger than the threshold. Example: loaded at
	 * 1,000,000 ms and checked at 2,900,000 ms gives 1,900,000 > 1,800,000, so a new request
	 * starts and false is returned. Any exception also yields false.
	 */
	public boolean isAdReady() {
		try {
			if (!m_is_ad_ready) return false;

			if ( (System.currentTimeMillis() - m_native_ad_loaded_timestamp)  > AD_EXPIRATION_TIME_MILLIS_THRESHOLD) {
				Log.i(TAG,"Refresh banner info");
				requestAd();
				return false;
			}
			else {
				return true;
			}
		} catch (Throwable e){
			Log.e(TAG,e.getLocalizedMessage(),e);
		}
		return false;
	}

	private class NativeAdLoadedProcessingAsyncTask extends AsyncTask<Void, Void, NativeAdInfo> {
		private final NativeAd ad;
		
		public NativeAdLoadedProcessingAsyncTask(NativeAd ad) {
			super();
			this.ad = ad;
		}

		@Override
		protected NativeAdInfo doInBackground(Void... params) {
            NativeAdInfo native_ad_info = null;
            if (null != m_mytarget_sdk_support) {
				if (null == ad) return null;
				
				String filtered_out_reason = checkIfAdIsAllowed(ad);
				// A non-empty reason means the native filter rejected the ad; release builds drop
				// it, while debug builds keep it with the reason stored on the info.
				if (!filtered_out_reason.isEmpty() && !RuntimeConfiguration.IS_DEBUG) {
					return null;
				}
				native_ad_info = fillInfo(ad, filtered_out_reason); // fillInfo() doesn't throw.
            }
			
            return native_ad_info;
		}

		@Override
		protected void onPostExecute(NativeAdInfo native_ad_info) {
			synchronized (syncLock) {
				// A null result (rejected or failed ad) leaves the controller not ready and sends
				// no loaded event.
				invalidate();
				m_native_ad_info = native_ad_info;
				m_is_ad_ready = (null != m_native_ad_info);
				if (m_is_ad_ready) {
					m_mytarget_sdk_support.onAdLoaded(m_placement);
				}
			}
		}
	}
	
	/**
	 * Any exception while reading the banner, for instance from a missing icon or image object,
	 * discards the partial info and returns null, so the ad never becomes ready.
	 */
	private NativeAdInfo fillInfo(final NativeAd ad, final String filtered_out_reason) {
		NativeAdInfo native_ad_info = null;
		if (null == ad) { 
			Log.e(TAG, "Error: ad argument is null!");
			return native_ad_info;
		}

		try {
			NativePromoBanner banner = ad.getBanner();
			native_ad_info = new NativeAdInfo();
			native_ad_info.provider = NativeAdInfo.PROVIDER_MYTARGET;
			native_ad_info.filtered_out_reason = filtered_out_reason;
			native_ad_info.title = banner.getTitle();
			native_ad_info.body = banner.getDescription();
			native_ad_info.call_to_action = banner.getCtaText();
			native_ad_info.social_context = banner.getAdvertisingLabel();
			// The icon is resized without keeping its aspect ratio; the main image keeps it.
			native_ad_info.icon = convertToImageBuffer(banner.getIcon().getBitmap(), false);
			native_ad_info.images = convertToImageBufferList(banner.getImage().getBitmap(), true);
			// Store ads also get a rating and subtitle: category "Games" with subcategory "Puzzle"
			// gives "Games, Puzzle", and without a subcategory it is just the category.
			if (banner.getNavigationType().equals("store")) {
				native_ad_info.stars = banner.getRating();
				native_ad_info.subtitle = banner.getCategory();
				if (null != banner.getSubCategory()) {
					native_ad_info.subtitle += ", " + banner.getSubCategory();
				} 
			}
		} catch (Throwable e) {
			native_ad_info = null;
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
		return native_ad_info;
	}
	
	/**
	 * Attaches and registers the view for the current info before returning it, waiting up to 500
	 * ms for the UI thread; returns null when no ad is held.
	 */
	public final NativeAdInfo getInfo() {
		createAdView(m_native_ad_info);
		
		synchronized (syncLock) { 
			return m_native_ad_info;
		}
	}
	
	/**
	 * Replaces any earlier SDK registration and view with a new 1-by-1 LinearLayout added to the
	 * activity, then registers it with the SDK ad. The caller waits on the Runnable's monitor
	 * until the UI task notifies or 500 ms pass.
	 */
	private void createAdView(final NativeAdInfo native_ad_info) {
		if (null == native_ad_info) return;

		final Runnable ui_task = new Runnable() {
			public void run() {
				try {
					if (nativeAd != null) {
						nativeAd.unregisterView();
					}
					if (null != native_ad_info.ad_view_bridge) {
						native_ad_info.ad_view_bridge.destroy();
					}

					final View view = new LinearLayout(m_mytarget_sdk_support.accessGameActivity());

					native_ad_info.ad_view_bridge = new NativeAdViewBridge(m_mytarget_sdk_support.accessGameActivity(), view);
					
					final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1, 1, Gravity.LEFT);
					view.setLayoutParams(params);
					view.setBackgroundColor(0x000FF000);

					((ViewGroup) view).removeAllViews();
					
					m_mytarget_sdk_support.accessGameActivity().addContentView(view, params);
					nativeAd.registerView(view);
				} catch (Throwable e) {
					Log.e(TAG, e.getLocalizedMessage(), e);
				}
				// Runs even after an exception, so the waiting caller is released early either
				// way.
				synchronized (this) { notify(); }
			}
		};

		// Taking the monitor before posting means the UI task's notify cannot fire before the wait
		// begins.
		synchronized (ui_task) {
			m_mytarget_sdk_support.accessGameActivity().runOnUiThread(ui_task); 
			try {
				ui_task.wait(500);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Joins description, call-to-action, advertising label and title with spaces, plus category
	 * and subcategory for store ads, for the native check. Its returned string is the rejection
	 * reason, empty when allowed. On an exception the text and height are reset and the check
	 * still runs.
	 */
	private String checkIfAdIsAllowed(final NativeAd ad) {
		if (null == ad) { 
			return "";
		}
		
		String data = "";
		int width = 0;
		int height = 0;
        try {
			NativePromoBanner banner = ad.getBanner();
			data = banner.getDescription() + " "
			        + banner.getCtaText() + " "
			        + banner.getAdvertisingLabel() + " "
			        + banner.getTitle();
			if (banner.getNavigationType().equals("store")) {
				data = data
						+ " " + banner.getCategory() + " "
				        + banner.getSubCategory();
			}        
	        
			final ImageData image =banner.getImage(); 
	        if (!m_allow_vert_banners && null != image) {
	        	width = image.getWidth();
	        	height = image.getHeight();
	        }
        } catch (Throwable e) {
	        Log.e(TAG,e.getLocalizedMessage(),e);
	        data = "";
	        height = 0;
        }
        
		return m_mytarget_sdk_support.accessGameActivity().nativeCheckIfAdIsAllowed(data, width, height, 0, m_allow_vert_banners, "MT");		
	}
	
	/**
	 * Native ads have no display step here; callers use getInfo instead.
	 */
	public void show() {}
}
