// Stand-in for Firebase's RemoteMessage (not served by any registry reached here): only the members this project calls, and public constructors for tests.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
	private final String m_from;
	private final Map<String, String> m_data;
	private final Notification m_notification;

	public RemoteMessage(String from, Map<String, String> data, Notification notification) {
		m_from = from;
		m_data = Collections.unmodifiableMap(data != null ? new HashMap<>(data) : new HashMap<String, String>());
		m_notification = notification;
	}

	public String getFrom() { return m_from; }

	/** Never null. */
	public Map<String, String> getData() { return m_data; }

	/** Null when the message carries no notification payload. */
	public Notification getNotification() { return m_notification; }

	/** The notification payload. */
	public static class Notification {
		private final String m_title, m_body;

		public Notification(String title, String body) { m_title = title; m_body = body; }

		public String getTitle() { return m_title; }

		public String getBody() { return m_body; }
	}
}
