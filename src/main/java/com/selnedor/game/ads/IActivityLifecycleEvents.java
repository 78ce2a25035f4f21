/*
 * Callbacks for following an activity's resume, pause and destroy.
 */
package com.selnedor.game.ads;

import android.content.Context;

interface IActivityLifecycleEvents {
	public void onResume(Context activity);
	public void onPause(Context activity);
	public void onDestroy(Context activity);
}
