/*
 * onCreate builds the image picker, then each ad SDK support only when its resource strings
 * resolve, so any support field may stay null. The lifecycle overrides forward only to the
 * supports that were built, and onActivityResult lets the picker claim a result before the base
 * class sees it.
 */
package com.selnedor.game;

import android.content.Intent;
import android.os.Bundle;

import com.selnedor.game.ads.AdMobSDKSupport;
import com.selnedor.game.ads.FacebookAdSDKSupport;
import com.selnedor.game.ads.MyTargetSDKSupport;
import com.selnedor.game.ads.UnityAdsSDKSupport;
import com.selnedor.game.shared.GameActivityBase;
import com.selnedor.game.util.ImagePicker;

import java.util.Hashtable;

/**
 * Creates and joins the parts that nothing else starts: the ad SDK supports whose app id is
 * configured in the string resources, and the image picker, which is handed the activity results.
 */
public abstract class GameActivity extends GameActivityBase
{
	protected AdMobSDKSupport m_admob_support = null;
	protected FacebookAdSDKSupport m_facebook_support = null;
	protected MyTargetSDKSupport m_mytarget_support = null;
	protected UnityAdsSDKSupport m_unityads_support = null;
	protected ImagePicker m_image_picker = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		m_image_picker = new ImagePicker(this);

		// AdMob is gated on app_admob_id alone; the banner, interstitial and video unit ids passed
		// below may each still be null when the build lacks them.
		if (getResourceString(AdMobSDKSupport.RESOURCE_TYPE, "app_admob_id") != null)
		{
			Hashtable<String, String> native_ad_unit_ids = new Hashtable<String, String>();
			// Only native tags whose id resolves are stored, because a Hashtable throws on a null
			// value; a build with just the menu banner id gets a one-entry table.
			for (String tag : new String[] { AdMobSDKSupport.R_ADMOB_NATIVE_CUSTOM_AD, AdMobSDKSupport.R_ADMOB_NATIVE_BANNER_AD_MENU,
					AdMobSDKSupport.R_ADMOB_NATIVE_BANNER_AD_GAMEPLAY, AdMobSDKSupport.R_ADMOB_NATIVE_INTERSTITIAL_AD })
			{
				String ad_unit_id = getResourceString(AdMobSDKSupport.RESOURCE_TYPE, tag);
				if (ad_unit_id != null)
					native_ad_unit_ids.put(tag, ad_unit_id);
			}
			m_admob_support = new AdMobSDKSupport(this,
					getResourceString(AdMobSDKSupport.RESOURCE_TYPE, AdMobSDKSupport.R_BANNER_AD_UNIT_ID),
					getResourceString(AdMobSDKSupport.RESOURCE_TYPE, AdMobSDKSupport.R_INTERSTITIAL_AD_UNIT_ID),
					getResourceString(AdMobSDKSupport.RESOURCE_TYPE, AdMobSDKSupport.R_INTERSTITIAL_VIDEO_AD_UNIT_ID),
					getResourceString(AdMobSDKSupport.RESOURCE_TYPE, AdMobSDKSupport.R_REWARDED_VIDEO_AD_UNIT_ID),
					native_ad_unit_ids);
		}

		String facebook_app_id = getResourceString(FacebookAdSDKSupport.RESOURCE_TYPE, FacebookAdSDKSupport.R_APP_ID);
		if (facebook_app_id != null)
			m_facebook_support = new FacebookAdSDKSupport(this, facebook_app_id,
					getResourceString(FacebookAdSDKSupport.RESOURCE_TYPE, FacebookAdSDKSupport.R_CUSTOM_AD_ZONE_ID),
					getResourceString(FacebookAdSDKSupport.RESOURCE_TYPE, FacebookAdSDKSupport.R_MENU_BANNER_ZONE_ID),
					getResourceString(FacebookAdSDKSupport.RESOURCE_TYPE, FacebookAdSDKSupport.R_GAMEPLAY_BANNER_ZONE_ID),
					getResourceString(FacebookAdSDKSupport.RESOURCE_TYPE, FacebookAdSDKSupport.R_INTERSTITIAL_ZONE_ID),
					getResourceString(FacebookAdSDKSupport.RESOURCE_TYPE, FacebookAdSDKSupport.R_REWARDED_VIDEO_AD_ZONE_ID),
					getResourceString(FacebookAdSDKSupport.RESOURCE_TYPE, FacebookAdSDKSupport.R_NATIVE_INTERSTITIAL_ZONE_ID));

		// myTarget is gated on its app id, and each slot goes through getSlotId, so an absent slot
		// reaches the constructor as 0.
		if (getResourceString(MyTargetSDKSupport.RESOURCE_TYPE, MyTargetSDKSupport.R_APP_ID) != null)
			m_mytarget_support = new MyTargetSDKSupport(this,
					getSlotId(MyTargetSDKSupport.R_NATIVE_INTERSTITIAL_ZONE_ID),
					getSlotId(MyTargetSDKSupport.R_NATIVE_GAMEPLAY_BANNER_ZONE_ID),
					getSlotId(MyTargetSDKSupport.R_NATIVE_MENU_BANNER_ZONE_ID),
					getSlotId(MyTargetSDKSupport.R_NATIVE_CUSTOM_AD_ZONE_ID),
					getSlotId(MyTargetSDKSupport.R_REWARDED_VIDEO_AD_ZONE_ID));

		// Unity Ads is looked up as a plain string resource and its constructor gets no ids.
		if (getResourceString("string", "unityads_game_id") != null)
			m_unityads_support = new UnityAdsSDKSupport(this);
	}

	/**
	 * The string resource of that name, or null when the build does not configure it.
	 */
	private String getResourceString(String resource_type, String name)
	{
		// getIdentifier gives 0 when the package has no resource of that name and type, which maps
		// to null here and keeps the matching support unbuilt.
		int id = getResources().getIdentifier(name, resource_type, getPackageName());
		return id != 0 ? getString(id) : null;
	}

	/**
	 * myTarget slot ids are numbers kept as strings; 0 leaves the slot unused.
	 */
	private int getSlotId(String name)
	{
		String slot_id = getResourceString(MyTargetSDKSupport.RESOURCE_TYPE, name);
		// A present id such as "123456" parses to 123456, while a missing or empty one gives 0;
		// non-numeric text makes parseInt throw out of onCreate.
		return slot_id != null && !slot_id.isEmpty() ? Integer.parseInt(slot_id) : 0;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// AdMob resumes after the base activity and, below, pauses before it, so it runs only
		// inside the base class's resumed span.
		if (m_admob_support != null)
			m_admob_support.onResume(this);
	}

	@Override
	protected void onPause()
	{
		if (m_admob_support != null)
			m_admob_support.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// Each built support is released before the base teardown; Unity Ads and the image picker
		// get no call here.
		if (m_admob_support != null)
			m_admob_support.onDestroy(this);
		if (m_facebook_support != null)
			m_facebook_support.terminate();
		if (m_mytarget_support != null)
			m_mytarget_support.terminate();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The picker returns true for results it handles, which then never reach the base class.
		if (m_image_picker != null && m_image_picker.onActivityResult(requestCode, resultCode, data))
			return;
		super.onActivityResult(requestCode, resultCode, data);
	}
}
