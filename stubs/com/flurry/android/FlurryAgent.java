// Stand-in for the Flurry analytics agent (the versions served here no longer have init, onStartSession with a key, or onPageView): only the members this project calls. Records to the log (tag "Flurry") and to s_events.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class FlurryAgent {
	private static final String TAG = "Flurry";
	/** The last logged events as "event_id {k1=v1, k2=v2}" (keys sorted), and "page_view" for each page view. */
	public static final List<String> s_events = Collections.synchronizedList(new ArrayList<String>());
	public static volatile String s_api_key, s_version;
	public static volatile boolean s_session_active;

	private static void record(String entry) {
		Log.i(TAG, "event: " + entry);
		synchronized (s_events) {
			if (s_events.size() >= 100) s_events.remove(0);
			s_events.add(entry);
		}
	}

	public static void init(Context context, String api_key) { s_api_key = api_key; Log.i(TAG, "init(" + api_key + ")"); }

	public static void setVersionName(String version) { s_version = version; Log.i(TAG, "setVersionName(" + version + ")"); }

	public static void onStartSession(Context context, String api_key) { s_session_active = true; Log.i(TAG, "onStartSession(" + api_key + ")"); }

	public static void onEndSession(Context context) { s_session_active = false; Log.i(TAG, "onEndSession()"); }

	public static void logEvent(String event_id, Map<String, String> params) {
		Map<String, String> sorted = new TreeMap<>(Comparator.nullsFirst(Comparator.<String>naturalOrder()));
		if (params != null) sorted.putAll(params);
		record(event_id + " " + sorted);
	}

	public static void onPageView() { record("page_view"); }
}
