// Stand-in for Firebase Analytics (not served by any registry reached here): only the members this project calls. Records to the log (tag "FirebaseAnalytics"), to s_events and s_current_screen.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class FirebaseAnalytics {
	private static final String TAG = "FirebaseAnalytics";
	private static FirebaseAnalytics s_instance;
	/** The last logged events as "name {k1=v1, k2=v2}" (keys sorted). */
	public static final List<String> s_events = Collections.synchronizedList(new ArrayList<String>());
	/** The screen name last given to setCurrentScreen. */
	public static volatile String s_current_screen;

	private FirebaseAnalytics() {}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (s_instance == null) s_instance = new FirebaseAnalytics();
		return s_instance;
	}

	public void logEvent(String name, Bundle params) {
		Map<String, Object> sorted = new TreeMap<>(Comparator.nullsFirst(Comparator.<String>naturalOrder()));
		if (params != null) for (String key : params.keySet()) sorted.put(key, params.get(key));
		String entry = name + " " + sorted;
		Log.i(TAG, "logEvent: " + entry);
		synchronized (s_events) {
			if (s_events.size() >= 100) s_events.remove(0);
			s_events.add(entry);
		}
	}

	public void setCurrentScreen(Activity activity, String screen_name, String screen_class_override) {
		// Any thread is accepted here; the real method ignores calls made off the main thread.
		s_current_screen = screen_name;
		Log.i(TAG, "setCurrentScreen(" + screen_name + ", " + screen_class_override + ")");
	}
}
