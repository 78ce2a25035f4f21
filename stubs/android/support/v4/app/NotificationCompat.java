// Stand-in for the Android support library's NotificationCompat (not served by any registry reached here): only the members this project calls.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class NotificationCompat {
	public static class Builder {
		private final Notification.Builder m_builder;

		public Builder(Context context) { m_builder = new Notification.Builder(context); }

		public Builder setSmallIcon(int small_icon) { m_builder.setSmallIcon(small_icon); return this; }
		public Builder setContentTitle(CharSequence title) { m_builder.setContentTitle(title); return this; }
		public Builder setContentText(CharSequence text) { m_builder.setContentText(text); return this; }
		public Builder setAutoCancel(boolean auto_cancel) { m_builder.setAutoCancel(auto_cancel); return this; }
		public Builder setSound(Uri sound) { m_builder.setSound(sound); return this; }
		public Builder setContentIntent(PendingIntent content_intent) { m_builder.setContentIntent(content_intent); return this; }
		public Notification build() { return m_builder.build(); }
	}
}
