// Stand-in for the Android support library's NotificationManagerCompat (not served by any registry reached here): only the members this project calls.
package android.support.v4.app;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public final class NotificationManagerCompat {
	private final NotificationManager m_manager;

	private NotificationManagerCompat(Context context) { m_manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); }

	public static NotificationManagerCompat from(Context context) { return new NotificationManagerCompat(context); }

	/** Always true before API 24, as there was no switch to read. */
	public boolean areNotificationsEnabled() { return Build.VERSION.SDK_INT < 24 || m_manager.areNotificationsEnabled(); }
}
