// Stand-in for Fabric's entry point (not served by any registry reached here): only the members this project calls.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.answers.Answers;

public class Fabric {
	/** Starts the given kits; an Answers kit becomes Answers.getInstance(). */
	public static void with(Context context, Object... kits) {
		for (Object kit : kits) {
			Log.i("Fabric", "kit started: " + kit.getClass().getName());
			if (kit instanceof Answers) Answers.s_instance = (Answers) kit;
		}
	}
}
