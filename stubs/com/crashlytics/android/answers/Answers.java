// Stand-in for the Answers kit (not served by any registry reached here): only the members this project calls. Records to the log (tag "Answers") and to s_events.
package com.crashlytics.android.answers;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Answers {
	/** Set when Fabric.with starts this kit. */
	public static volatile Answers s_instance;
	/** The last custom events as "event_id {k1=v1, k2=v2}" (keys sorted). */
	public static final List<String> s_events = Collections.synchronizedList(new ArrayList<String>());

	public static Answers getInstance() { return s_instance; }

	public void logCustom(CustomEvent event) {
		String entry = event.m_name + " " + event.m_attributes;
		Log.i("Answers", "logCustom: " + entry);
		synchronized (s_events) {
			if (s_events.size() >= 100) s_events.remove(0);
			s_events.add(entry);
		}
	}
}
