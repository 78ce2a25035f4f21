/*
 * Reads the name of the activity to show from this activity's own manifest meta-data under
 * activity_class_key, loads that class and starts it with the incoming extras and action, then
 * finishes itself with the splash animations. The loaded class is kept in a static field, so later
 * launches through onCreate or onNewIntent skip the meta-data lookup. If the name, the component
 * or the class cannot be found, the error is logged and the splash finishes without starting
 * anything.
 */
package com.selnedor.splashscreen;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

public class SplashScreenActivity extends Activity {
    private static final String TAG = SplashScreenActivity.class.getName();
    public static final String activity_class_key = "splash_screen.activity_to_start";
    /**
     * Shared by every instance for the life of the process; it stays null until the first lookup
     * succeeds.
     */
    private static Class<?> s_class_to_start = null;

    private void startTargetActivity(Class<?> class_to_start, Bundle bundle) {
        // class_to_start must be non-null, since toString() is called on it here.
        Log.d(TAG, "startTargetActivity(" + class_to_start.toString() + ", " + (bundle != null ? bundle.toString() : "null") + ")");
        Intent app_launch_intent = new Intent(this, class_to_start);
        // Brings an existing target instance forward instead of creating another.
        app_launch_intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (bundle != null) {
            app_launch_intent.putExtras(bundle);
        }
        // On API 16 and up the splash's own action is copied, so the target can see how the app
        // was opened; below that the action is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Intent activity_intent = getIntent();
            if (activity_intent != null) {
                app_launch_intent.setAction(activity_intent.getAction());
                startActivity(app_launch_intent);
            } else {
                startActivity(app_launch_intent);
            }
        } else {
            startActivity(app_launch_intent);
        }
        overridePendingTransition(R.anim.splash_enter_animation, R.anim.splash_exit_animation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.runFinalization();
        System.gc();
        Bundle bundle = getIntent().getExtras();
        // Returns before finish(); onPause finishes the splash once the target comes forward.
        if (s_class_to_start != null) {
            startTargetActivity(s_class_to_start, bundle);
            return;
        }
        try {
            // Without GET_META_DATA metaData is null, and a missing bundle or key ends up in the
            // NullPointerException branch.
            Class<?> class_to_start = Class.forName(getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData.getString(activity_class_key));
            s_class_to_start = class_to_start;
            if (class_to_start != null) {
                startTargetActivity(class_to_start, bundle);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
            finish();
        } catch (NullPointerException e) {
            Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
            finish();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Failed to load meta-data, ClassNotFound: " + e.getMessage());
            finish();
        }
        // Reached after a successful start and after each caught failure.
        overridePendingTransition(R.anim.splash_enter_animation, R.anim.splash_exit_animation);
        finish();
    }

    @Override
    protected void onNewIntent(Intent new_intent) {
        Log.i(TAG, "onNewIntent");
        super.onNewIntent(new_intent);
        // Replacing the intent lets startTargetActivity copy the new intent's action instead of
        // the old one.
        setIntent(new_intent);
        if (s_class_to_start != null) {
            startTargetActivity(s_class_to_start, new_intent.getExtras());
        }
    }

    @Override
    protected void onPause() {
        // Finishing on pause keeps the splash out of the back stack.
        super.onPause();
        overridePendingTransition(R.anim.splash_enter_animation, R.anim.splash_exit_animation);
        finish();
    }
}
