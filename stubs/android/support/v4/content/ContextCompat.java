// Stand-in for the Android support library's ContextCompat (not served by any registry reached here): only the members this project calls.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
	public static int checkSelfPermission(Context context, String permission) {
		if (permission == null) throw new IllegalArgumentException("permission is null");
		return context.checkPermission(permission, Process.myPid(), Process.myUid());
	}
}
