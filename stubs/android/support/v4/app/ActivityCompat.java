// Stand-in for the Android support library's ActivityCompat permission helpers (not served by any registry reached here): only the members this project calls.
package android.support.v4.app;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

public class ActivityCompat {
	public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
		return Build.VERSION.SDK_INT >= 23 && activity.shouldShowRequestPermissionRationale(permission);
	}

	/** Before M the current grant state is reported back at once (asynchronously). */
	public static void requestPermissions(final Activity activity, final String[] permissions, final int request_code) {
		if (Build.VERSION.SDK_INT >= 23) {
			activity.requestPermissions(permissions, request_code);
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override public void run() {
				int[] results = new int[permissions.length];
				for (int i = 0; i < permissions.length; i++)
					results[i] = activity.checkPermission(permissions[i], Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED
							? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
				activity.onRequestPermissionsResult(request_code, permissions, results);
			}
		});
	}
}
