// Stand-in for the Android support library's NotificationCompat (obfuscated as u, its Builder as u.c; not served by any registry reached here): only the members this project calls.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class u {
	public static class c {
		private final Notification.Builder m_builder;

		public c(Context context) { m_builder = new Notification.Builder(context); }

		public c a(int small_icon) { m_builder.setSmallIcon(small_icon); return this; }
		public c a(CharSequence title) { m_builder.setContentTitle(title); return this; }
		public c b(CharSequence text) { m_builder.setContentText(text); return this; }
		public c a(boolean auto_cancel) { m_builder.setAutoCancel(auto_cancel); return this; }
		public c a(Uri sound) { m_builder.setSound(sound); return this; }
		public c a(PendingIntent content_intent) { m_builder.setContentIntent(content_intent); return this; }
		public Notification a() { return m_builder.build(); }
	}
}
