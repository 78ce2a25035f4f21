// Stand-in for the Answers custom event (not served by any registry reached here): only the members this project calls.
package com.crashlytics.android.answers;

import java.util.Map;
import java.util.TreeMap;

public class CustomEvent {
	final String m_name;
	final Map<String, String> m_attributes = new TreeMap<>();

	public CustomEvent(String name) { m_name = name; }

	public CustomEvent putCustomAttribute(String key, String value) { m_attributes.put(key, value); return this; }
}
