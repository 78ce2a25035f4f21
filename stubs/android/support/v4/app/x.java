// Stand-in for the Android support library's NotificationManagerCompat (obfuscated as x; not served by any registry reached here): only the members this project calls.
package android.support.v4.app;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public final class x {
	private final NotificationManager m_manager;

	private x(Context context) { m_manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); }

	public static x a(Context context) { return new x(context); }

	/** areNotificationsEnabled (always true before API 24, as there was no switch to read). */
	public boolean a() { return Build.VERSION.SDK_INT < 24 || m_manager.areNotificationsEnabled(); }
}
