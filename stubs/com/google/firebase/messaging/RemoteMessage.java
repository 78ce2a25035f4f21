// Stand-in for Firebase's RemoteMessage (not served by any registry reached here): only the members this project calls, and public constructors for tests.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
	private final String m_from;
	private final Map<String, String> m_data;
	private final a m_notification;

	public RemoteMessage(String from, Map<String, String> data, a notification) {
		m_from = from;
		m_data = Collections.unmodifiableMap(data != null ? new HashMap<>(data) : new HashMap<String, String>());
		m_notification = notification;
	}

	/** getFrom */
	public String a() { return m_from; }

	/** getData: never null */
	public Map<String, String> b() { return m_data; }

	/** getNotification: null when the message carries no notification payload */
	public a c() { return m_notification; }

	/** The notification payload. */
	public static class a {
		private final String m_title, m_body;

		public a(String title, String body) { m_title = title; m_body = body; }

		/** getTitle */
		public String a() { return m_title; }

		/** getBody */
		public String b() { return m_body; }
	}
}
