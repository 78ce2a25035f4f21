// Stand-in for Google Play services' AdvertisingIdClient (not served by any registry reached here): only the members this project calls.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
	/** Test switch: when set, the next request throws GooglePlayServicesNotAvailableException (and clears it). */
	public static volatile boolean s_fail_next_request;

	public static final class Info {
		private final String m_id;

		private Info(String id) { m_id = id; }

		public String getId() { return m_id; }
	}

	/** A stable id per install: a random UUID made once and kept in the app's preferences. */
	public static Info getAdvertisingIdInfo(Context context)
			throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		// Unlike the real client, no IllegalStateException when called on the main thread.
		if (s_fail_next_request) {
			s_fail_next_request = false;
			throw new GooglePlayServicesNotAvailableException(1);
		}
		synchronized (AdvertisingIdClient.class) {
			SharedPreferences prefs = context.getSharedPreferences("advertising_id_client", Context.MODE_PRIVATE);
			String id = prefs.getString("id", null);
			if (id == null) prefs.edit().putString("id", id = UUID.randomUUID().toString()).commit();
			return new Info(id);
		}
	}
}
