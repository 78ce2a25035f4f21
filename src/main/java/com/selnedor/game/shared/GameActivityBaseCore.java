/*
 * Hosts a native game engine inside an Android activity: the static block loads the native
 * libraries, onCreate builds a GLSurfaceView with a reduced-size buffer, a splash layout and the
 * storage paths, and most lifecycle, touch, key, sensor, permission and purchase events are
 * forwarded to native methods, many of them queued onto the GL thread. Startup is staged: a helper
 * thread waits until onPostResume signals, then runs performHeavyInit on the UI thread, which
 * starts a loader thread that unpacks assets and loads audio and finally sets m_isReady2Init.
 * drawFrame, the IFramePainter entry point, turns that flag into one nativeInitGL call, sets
 * m_isReady, and hides the splash after three native frames. Until m_isReady is true, most input
 * and lifecycle forwarding is skipped. Around this core sit audio, web view, analytics,
 * notification, download and font services, plus empty hooks that subclasses override.
 */
package com.selnedor.game.shared;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.MailTo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selnedor.common.ProductInfo;
import com.selnedor.game.AlarmReceiver;
import com.selnedor.game.AudioPoolThread;
import com.selnedor.game.ChoreographerThread;
import com.selnedor.game.GameDataManager;
import com.selnedor.game.GameRenderer;
import com.selnedor.game.IFilesExtractionObserver;
import com.selnedor.game.IFramePainter;
import com.selnedor.game.IScreenOffReaction;
import com.selnedor.game.ScreenReceiver;
import com.selnedor.game.util.AsyncHttpPostJSONRequest;
import com.selnedor.game.util.AvailableSpaceChecker;
import com.selnedor.game.util.Emailer;
import com.selnedor.game.util.FileDownloadManagerBase;
import com.selnedor.game.util.FontRenderer;
import com.selnedor.game.util.ImageBuffer;
import com.selnedor.game.util.ShareSupport;
import com.selnedor.game.util.StorageHelper;
import com.selnedor.game.util.StringUtils;
import com.selnedor.game.util.TinyFileDownloadManager;
import com.selnedor.game.util.UncaughtExceptionHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract because subclasses must supply preloadAllMusic; the implemented interfaces make this
 * one object the sensor, audio-focus, extraction-progress, frame and screen-off callback target.
 */
abstract public class GameActivityBaseCore extends Activity implements
		SensorEventListener, AudioManager.OnAudioFocusChangeListener,
		IFilesExtractionObserver, IFramePainter, IScreenOffReaction
{
	// after onCreate is executed, GL will be initialized during the first drawFrame call
	// after this amount of drawFrame calls we can hide splash screen,
	// because GL resources where created and everything has been rendered
	private static final int native_draw_frame_calls_before_hide_splashscreen_call = 3;
	/**
	 * Set during class initialization, before the static block below runs, so the difference
	 * logged there is the time spent loading the native libraries.
	 */
	public static long before_lib_time = System.currentTimeMillis();
	/**
	 * Baseline for every later loading-time log; assigned at the very start of onCreate.
	 */
	public static long before_on_create_time;
	/**
	 * Holds the elapsed milliseconds from onCreate to onStart, not an absolute timestamp.
	 */
	public static long before_on_start_time;
	/**
	 * Shared audio-focus state: cleared in onCreate and on focus loss, set on AUDIOFOCUS_GAIN or
	 * when requestAudioFocus is granted.
	 */
	public static boolean musicFocusGained = true;
	public static final String LOADING_TIME_TAG = "LOADING_TIME";
	/**
	 * Counts native frames drawn after GL init; reset to 0 in drawFrame when nativeInitGL finishes
	 * and capped at native_draw_frame_calls_before_hide_splashscreen_call.
	 */
	private static int s_native_draw_frame_executed_count = 0;
	/**
	 * True between onResume and onPause; drawFrame yields and playBackgroundMusic stays silent
	 * while it is false.
	 */
	public static boolean appInFront=false;

	/**
	 * One-shot latched signal: doNotify sets a flag, so a notify that arrives before doWait is not
	 * lost, and each doWait consumes the flag. Several notifies with no waiter in between collapse
	 * into a single wakeup.
	 */
	public class WaitNotify
	{
		private Object m_monitor_object = new Object();
		private boolean m_signal_fired = false;

		public void doWait()
		{
			synchronized (m_monitor_object)
			{
				// The loop covers spurious wakeups and interrupts; doWait returns only once the
				// flag is actually set.
				while (m_signal_fired == false)
				{
					try
					{
						m_monitor_object.wait();
					}
					catch (InterruptedException e)
					{
						// i don't care - i will check on variable anyway
					}
				}
				// Clearing the flag makes the next doWait block again until another doNotify.
				m_signal_fired = false; // reset the signal
			}
		}

		public void doNotify()
		{
			synchronized (m_monitor_object)
			{
				m_signal_fired = true;
				// notify wakes a single waiter; the only waiter shown is the helper thread started
				// in onCreate.
				m_monitor_object.notify();
			}
		}
	}

	/**
	 * Runs once per process when the class is first loaded. The optional libraries are loaded only
	 * when their RuntimeConfiguration flags ask for them. An UnsatisfiedLinkError skips every load
	 * after the failing one and is only logged, so the class still initializes.
	 */
	static
	{
		try
		{
			if (RuntimeConfiguration.USE_CRYSTAX)
				System.loadLibrary("crystax");
			if (RuntimeConfiguration.USE_GNUSTL_SHARED)
				System.loadLibrary("gnustl_shared");
			if (RuntimeConfiguration.USE_ODE)
				System.loadLibrary("ode");
			if (RuntimeConfiguration.USE_OPENAL)
				System.loadLibrary("openal");
			if (!RuntimeConfiguration.DO_NOT_LOAD_IRRLICHT)
				System.loadLibrary("irrlicht");
			// Loaded whatever the configuration flags say, after all optional libraries.
			System.loadLibrary("spookygame");
		}
		catch( UnsatisfiedLinkError e )
		{
			Log.e("LoadLibbary ERROR",e.getMessage());
		}
		
		// Measures from before_lib_time, which is assigned just before this block runs.
		Log.i(LOADING_TIME_TAG, "Libraries loading time: " + String.valueOf( System.currentTimeMillis() - before_lib_time) + "ms");
	}

	/**
	 * assetFileExists answers only for names containing one of these substrings; for any other
	 * name it returns false without touching AssetManager.
	 */
	static final String[] s_asset_keywords = new String[] { "music", "sounds" };
	/**
	 * Lazily filled cache from asset folder to its file listing. Being static, it lasts for the
	 * whole process and is shared by every instance.
	 */
	static Map<String, List<String>> s_asset_content_map = new HashMap<String, List<String>>();

	// variables applying to immersive mode
	private Handler m_forceFullScreenHandler = new Handler();
	/**
	 * Posted through m_forceFullScreenHandler, which is bound to the thread that constructed the
	 * activity; it switches the window to fullscreen flags and asks the GL view to lay out again
	 * for the new window size.
	 */
	private Runnable task_ForceFullscreen = new Runnable()
	{
		@Override public void run() {
			getWindow().addFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN );
			getWindow().clearFlags( WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN );
			m_glSurfaceView.requestLayout();
		}
	};
	/**
	 * Makes performHeavyInit run once per activity instance; onDestroy clears it again only when
	 * the game had become ready.
	 */
	private boolean m_heavy_init_performed = false;
	/**
	 * Signal from onPostResume to the helper thread created in onCreate, which then starts the
	 * heavy init.
	 */
	private WaitNotify m_can_start_heavy_init = new WaitNotify();
	
	// some aspect ratio to be specified if we want to decrease size of the surface buffer accordingly
	private PointF m_screen_resolution_change_aspect = new PointF(1.f, 1.f);
	/**
	 * Scale factor applied to the GL buffer size and to touch coordinates; 1,1 means full
	 * resolution, and onCreate lowers it on large displays.
	 */
	protected final PointF screenResolutionChangeAspect()
	{
		return m_screen_resolution_change_aspect;
	}
	
	/**
	 * Debounced: removing any pending task before posting means a burst of calls runs the task
	 * once, timeout ms after the last call. needToForceFullscreen returns false here, so only a
	 * subclass that overrides it enables this.
	 */
	private void forceFullScreen( final int timeout )
	{
		if( needToForceFullscreen() )
		{
			m_forceFullScreenHandler.removeCallbacks(task_ForceFullscreen);
			m_forceFullScreenHandler.postDelayed(task_ForceFullscreen, timeout);
		}
	}
	// end of variables applying to immersive mode
	
	private void exitWithNotEnoughAvailableSpaceError( final StorageHelper storage_helper )
	{
		// Shows a dialog with the required and the free space and finishes the activity when Quit
		// is pressed; performHeavyInit calls it instead of starting extraction.
		logAnalyticsEvent("UNPACKING ERROR: Not enough space");
		
		AvailableSpaceChecker.StorageType target_storage_type = storage_helper.getStorageTypeByPath( m_gameDataPath );
		String selected_storage_name = "-";
		// With no storage type known for the data path, the message drops the Target line and
		// lists free space for both external and internal storage.
		if( target_storage_type != null )
			selected_storage_name = target_storage_type.equals(AvailableSpaceChecker.StorageType.External) ? "SD Card" : "Phone Internal Storage";
		String available_space_MB =	target_storage_type != null ? AvailableSpaceChecker.getAvailableSpaceInMB(target_storage_type) + " MB"
				: "\n - SD Card:  \t" + AvailableSpaceChecker.getAvailableSpaceInMB(AvailableSpaceChecker.StorageType.External) + " MB" +
				  "\n - internal: \t" + AvailableSpaceChecker.getAvailableSpaceInMB(AvailableSpaceChecker.StorageType.Internal) + " MB";
		
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("NOT ENOUGH SPACE");
		alertDialog.setMessage(( target_storage_type != null ? ("Target:    \t" + selected_storage_name + "\n") : "" ) +
				"Required:  \t" + AvailableSpaceChecker.Bytes2MB( storage_helper.getNecessarySpace() ) + " MB\n" +
				"Available: \t" + available_space_MB );
		
		alertDialog.setButton("Quit", new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which)
			{
				finish();
			}
		} );
		
		// Neither back nor an outside touch dismisses the dialog, so Quit, which finishes the
		// activity, is the only way out.
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * Runs on the UI thread, started by the helper thread from onCreate once onPostResume has
	 * signalled. It decides whether game data must be unpacked, adds a progress bar to the splash
	 * if so, then starts a loader thread whose final step sets m_isReady2Init for drawFrame. It
	 * also adds the hidden web view on top of the content.
	 */
	private void performHeavyInit( final StorageHelper storage_helper )
	{
		// Repeated calls within one instance return here; the flag is set before any work so even
		// an early return below counts as done.
		if (m_heavy_init_performed) return;
		
		m_heavy_init_performed = true;
		
		m_gameDataManager = new GameDataManager(this, versionCode, getAssets());

		// check if we need to extract the game data
		m_dataNeedsToBeExtracted = nativeGetAssetsFileNumber() > 0 && m_gameDataManager.assetsAlreadyCopied(m_gameDataPath) == false;
		
		// True only when native code reports at least one asset file to unpack and the data
		// manager finds the data not yet copied to m_gameDataPath.
		if (m_dataNeedsToBeExtracted)
		{
			// verify if we have enough space
			if( storage_helper.isNecessarySpaceAvailable() == false )
			{
				// Returning here means the loader thread never starts, so m_isReady2Init never
				// becomes true and drawFrame never initializes GL; the dialog stays the only way
				// forward.
				exitWithNotEnoughAvailableSpaceError( storage_helper );
				return;
			}
			
			// Initialize progress bar on splash
			
			m_progressBar = new ProgressBar(this, null,
					android.R.attr.progressBarStyleHorizontal);
			// The bar spans the splash width minus 60 px margins on each side and sits 10 px above
			// the bottom of the splash layout, which onCreate already created.
			RelativeLayout.LayoutParams position = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			position.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			position.leftMargin = 60;
			position.rightMargin = 60;
			position.bottomMargin = 10;
			// Layout params are in pixels, so the bar is 14 px tall regardless of screen density.
			position.height = 14;
			m_splashRelativeLayout.addView(m_progressBar, position);
			
			// Eight values give x and y radii for the four corners, 5 px each.
			float[] roundedCorners = new float[] { 5, 5, 5, 5, 5, 5, 5, 5 };
			ShapeDrawable progressDrawable = new ShapeDrawable(
					new RoundRectShape(roundedCorners, null, null));
			progressDrawable.getPaint().setColor(Color.parseColor("#D04E02"));
			progressDrawable.getPaint().setStyle(Paint.Style.FILL);
			progressDrawable.getPaint().setStrokeWidth(3.f);
			// Wrapping the filled shape in a horizontal ClipDrawable anchored left makes it show
			// only the fraction set by the bar's progress, growing from the left.
			m_progressBar.setProgressDrawable(new ClipDrawable(progressDrawable,
					Gravity.LEFT, ClipDrawable.HORIZONTAL));

			ShapeDrawable bgDrawable = new ShapeDrawable(new RoundRectShape(
					roundedCorners, null, null));
			bgDrawable.getPaint().setColor(Color.parseColor("#D04E02"));
			bgDrawable.getPaint().setStyle(Paint.Style.STROKE);
			bgDrawable.getPaint().setStrokeWidth(3.f);

			// The background uses the same rounded shape drawn as a 3 px outline, so the frame
			// stays visible while the fill grows inside it.
			m_progressBar.setBackgroundDrawable(bgDrawable);
		}

		// Loader thread: copying, sound loading and music preloading all run off the UI thread,
		// and m_isReady2Init is written only after all three finish.
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				// Checked again here, so when nothing needs unpacking the copy is skipped and only
				// the audio steps run.
				if (m_gameDataManager.assetsAlreadyCopied(m_gameDataPath) == false)
				{
					m_gameDataManager.copyAssetsToInternalStorage(m_gameDataPath,
							GameActivityBaseCore.this.getString(R_APP_DATA_PATH));
				}
				
				fillSoundsMap();
				preloadAllMusic();
				
				// The flag is volatile, so the GL thread that reads it in drawFrame also sees
				// everything the loader wrote before this store.
				m_isReady2Init = true;
			}
		}).start();

		// When a subclass disables the web view, m_webView stays null and every web-view method
		// here checks for that.
		if (inner_disable_web_view() == false)
		{
			m_webView = new WebView(this);
			m_webView.setId(-1);
			m_webView.getSettings().setJavaScriptEnabled(true);
			m_webViewClient = createWebClient();
			m_webView.setWebViewClient(m_webViewClient);
			m_webView.setVisibility(View.GONE);
			addContentView(m_webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}
	
	/**
	 * Puts the package under the plain keys and under the platform extra key, so the settings
	 * screen finds it in whichever form it reads.
	 */
	public void openNotificationSettings()
	{
		Intent intent = new Intent();
		intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
		intent.putExtra("app_package", getPackageName());
		intent.putExtra("app_uid", getApplicationInfo().uid);
		intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
		startActivity(intent);
	}
	
	public boolean areNotificationsEnabled()
	{
		return NotificationManagerCompat.from(this).areNotificationsEnabled();
	}

	/**
	 * Overridable factory for the web view client; called once from performHeavyInit when the web
	 * view is created.
	 */
	protected BaseWebViewClient createWebClient()
	{
		return new BaseWebViewClient(this);
	}

	private static final String TAG = GameActivityBaseCore.class.getName();
	/**
	 * Request code of the one-argument overload; onRequestPermissionsResult retries nothing for it
	 * and only reports the result to native code.
	 */
	private static final int PERMISSION_REQUEST_CODE = 13927;
	
	/**
	 * 	Make sure the specified permission is granted. If not, request it and handle OS permissions dialog.
	 *  If granted return the control to the caller.
	 */
	public boolean makeSurePermissionIsGranted( final String permission )
	{
		return makeSurePermissionIsGranted(permission, PERMISSION_REQUEST_CODE);
	}
	/**
	 * Returns true when the permission is null, when the API level is below 23 (no runtime
	 * permissions), or when it is already granted. Otherwise it starts either a native-side
	 * explanation or the system dialog and returns false; the outcome arrives later through
	 * onRequestPermissionsResult with the same request_code.
	 */
	public boolean makeSurePermissionIsGranted( final String permission, final int request_code )
	{
		if( permission == null ||
			Build.VERSION.SDK_INT < Build.VERSION_CODES.M )
			return true;
		
		if( ContextCompat.checkSelfPermission(this, permission)
			!= PackageManager.PERMISSION_GRANTED )
		{
			Log.v("permission", "Permission " + permission + " is not granted");
			
			// Should we show an explanation?
		    if ( ActivityCompat.shouldShowRequestPermissionRationale(this, permission) )
		    {
		        // Show an expanation to the user *asynchronously* -- don't block
		        // this thread waiting for the user's response! After the user
		        // sees the explanation, try again to request the permission
		        // on UI thread.
		    	runOnGlThreadUICritical(new Runnable()
				{
					@Override public void run()
					{
						nativeShowPermissionRequestExplanation( permission, request_code );
					}
				});
		    }
		    else
		    {
		      // No explanation needed, we can request the permission.
		      requestPermission( permission, request_code );
		      // request_code will be passed to the native side as first parameter of onRequestPermissionsResult
		    }
			// False tells the caller the permission is pending; it must wait for the result
			// callback rather than proceed.
			return false;
		}
		else
			Log.v("permission", "Permission " + permission + " is granted");
		return true;
	}
	
	/**
	 * See makeSurePermissionIsGranted - called internally after we need to show the user why we need the permission
	 */
	public void requestPermission( final String permission, final int request_code )
	{
		// Always asks for a single permission, which is why onRequestPermissionsResult reads only
		// index 0.
		ActivityCompat.requestPermissions(this, new String[] {permission}, request_code );
	}
	
	/**
	 * Reads only the first permission and result. When the arrays come back empty, as when the
	 * request is interrupted, the permission is "" and the result counts as denied, yet native
	 * code is still notified.
	 */
	@Override
	public void onRequestPermissionsResult(	final int requestCode,
			final String permissions[], int[] grantResults) 
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    
		String permission = permissions.length > 0 ? permissions[0] : "";
		// Granted only if a result exists and equals PERMISSION_GRANTED; an empty result array
		// therefore means false.
		final boolean result = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
		if (grantResults.length > 0)
			Log.v(TAG, "Permission: " + permission + " was " + grantResults[0]);
	    
	    // retry the pending e-mail or share action once its permission is granted
	    switch (requestCode)
	    {
	    	// The default request code has no pending Java action to retry.
	    	case PERMISSION_REQUEST_CODE:
	    		break;
	    	// The pending action is retried only when the permission was granted.
	    	case Emailer.RC_PERMISSION:
	    		if ( m_emailer != null && result)
	    			m_emailer.resend();
	    		break;
	    	case ShareSupport.RC_STORAGE_PERMISSION:
	    		if (m_share_support != null && result)
	    			m_share_support.retry_share();    		
	    		break;
	    }
	    
	    // now notify the native side
	    // The native side is always told the result, after the 100 ms delay used for UI-critical
	    // GL calls.
	    runOnGlThreadUICritical(new Runnable()
		{
			@Override public void run()
			{
				nativeOnRequestPermissionsResult( requestCode, permission, result );
			}
		});
	}	
	
    /**
     * Only three focus changes are handled; any other value, such as transient loss with ducking
     * allowed, leaves the flag and playback unchanged. Both losses pause rather than stop, so a
     * later AUDIOFOCUS_GAIN resumes the same track.
     */
    @Override public void onAudioFocusChange(int focusChange)
    {
    	if( focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT )
    	{
    		musicFocusGained=false;
    	    Log.i(TAG, "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT");
    	    if ( m_audioPool != null )
    	    		m_audioPool.musicPause();
    	}
    	else if ( focusChange == AudioManager.AUDIOFOCUS_GAIN  )
    	{
    		musicFocusGained=true;
    		Log.i(TAG, "AudioManager.AUDIOFOCUS_GAIN");
    		if ( m_audioPool != null )
    			m_audioPool.musicResume();
    	}
    	else if ( focusChange == AudioManager.AUDIOFOCUS_LOSS )
    	{
    		musicFocusGained=false;
    	    Log.i(TAG, "AudioManager.AUDIOFOCUS_LOSS");
    	    if ( m_audioPool != null )
    	    		m_audioPool.musicPause();
    	}
     }

    
    /**
     * Stays "0" when the package lookup in onCreate fails; passed to GameDataManager when it is
     * created.
     */
    private String versionCode = "0";
	public String getVersionCode() { return versionCode; }
	
	/**
	 * Both helpers are created with the activity so onRequestPermissionsResult and
	 * onActivityResult can hand results back to the same objects.
	 */
	protected Emailer m_emailer = new Emailer(this);
	protected ShareSupport m_share_support = new ShareSupport(this);
	
	/**
	 * Order matters: the crash handler is registered before super.onCreate, the audio thread
	 * starts before the heavy init loads sounds into it, and the GL view becomes the base content
	 * before the splash and web view are added over it. The heavy work is deferred to a helper
	 * thread that waits for onPostResume.
	 */
	@Override public void onCreate(Bundle savedInstanceState)
	{
		before_on_create_time = System.currentTimeMillis();
		
		// catch the unhandled exceptions
		UncaughtExceptionHelper.register( this );
		
		super.onCreate(savedInstanceState);
	
		// force Activity to FLAG_KEEP_SCREEN_ON
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		
		// hide the system bars (immersive mode)
		ensureFullScreenWithImmersiveNavBar( true );
		
		try
		{
			// Any failure leaves versionCode at "0"; the exception is deliberately swallowed.
			versionCode = Integer.toString(getPackageManager().getPackageInfo(
					getPackageName(), 0).versionCode);
		}
		catch (Exception e)
		{
		}

		// limit the shorter side of the rendering buffer to 720 px,
		// the surface gets upscaled when it is displayed
		{
			// Worked example: a 1080x1920 display has shorter side 1080 > 720, so aspect =
			// 720/1080 ≈ 0.667 and the buffer becomes about 720x1280; a 720x1280 display keeps
			// aspect 1.
			Point surface_size = getDisplaySize();
			final int k_MAX_SIZE_SUPPORTED = 720;
			int display_size = surface_size.x > surface_size.y ? surface_size.y : surface_size.x;
			if( display_size > k_MAX_SIZE_SUPPORTED )
			{
				float aspect = (float)k_MAX_SIZE_SUPPORTED / (float)display_size;
				m_screen_resolution_change_aspect.x = aspect;
				m_screen_resolution_change_aspect.y = aspect;
			}
			
			Log.i("create", String.valueOf(surface_size.x) + 'x' + String.valueOf(surface_size.y) + " aspect: " + String.valueOf(m_screen_resolution_change_aspect.x));
		}
		
		m_audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		// The flag is cleared first, so it becomes true only if requestAudioFocus is granted; when
		// another app's music is already active the game does not take focus at all.
		musicFocusGained=false;
		// request audio focus only if no other music is playing
		if ( m_audioManager.isMusicActive() == false )
			requestAudioFocus();
		else
			Log.i("music","external music is already playing" );
		
		m_sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		m_accelerometer = m_sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		m_magnetic = m_sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		// Constructed with this activity as its IScreenOffReaction and registered for screen-off
		// broadcasts; onResume registers it again and onPause unregisters it.
		m_screenReceiver = new ScreenReceiver( this );
		registerReceiver(m_screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		m_connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// initialize Flurry analytics
		FlurryAgent.init( this, getString( R_APP_FLURRY_ID ) );

		// Started here, before the heavy init, because the loader thread loads sounds and music
		// into this pool.
		m_audioPool = new AudioPoolThread();
		m_audioPool.start();
		
		// Overridable factory, so subclasses can supply their own renderer.
		m_renderer = createGameRenderer();
		m_glSurfaceView = new GLSurfaceView( getApplication() );
		m_glSurfaceView.setRenderer( m_renderer );

		// On API 16 and above, unless the BUILD_TYPE_AMAZON flag is set, a ChoreographerThread
		// paces the view; in the other case onResume and onPause switch the GLSurfaceView render
		// mode instead.
		if( !RuntimeConfiguration.BUILD_TYPE_AMAZON && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
		{
			Log.i("GLView", "choreographer thread CREATE");
			m_choreographer_thread = new ChoreographerThread( m_glSurfaceView );
			m_choreographer_thread.start();
		}

		// The GL view becomes the base content; the splash and the web view are added later with
		// addContentView, so they are drawn on top of it.
		setContentView( m_glSurfaceView );
		
		// Applies the reduced buffer size right away instead of waiting for the first delayed
		// update.
		updateGLSurfaceResolution();
		
		m_firebase_analytics = FirebaseAnalytics.getInstance(this);
		
		// ---- create the splash screen ----
		m_splashRelativeLayout = new RelativeLayout(this);
		ImageView splash_image_view = new ImageView(this);
		m_splashRelativeLayout.setBackgroundColor(Color.BLACK);
		// The splash image is looked up by name at runtime: mipmap "splash" first, then drawable
		// "default_2x". getIdentifier returns 0 when a name is missing; if neither exists, the
		// image view stays empty on the black background.
		int splash_drawable_id = this.getResources().getIdentifier("splash", "mipmap",
				this.getPackageName());
		if (splash_drawable_id != 0)
		{
			splash_image_view.setImageResource(splash_drawable_id);
		}
		else
		{
			splash_drawable_id = this.getResources().getIdentifier("default_2x", "drawable",
					this.getPackageName());
			if (splash_drawable_id != 0)
			{
				splash_image_view.setImageResource(splash_drawable_id);
			}
		}
		RelativeLayout.LayoutParams position = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// -1 is RelativeLayout.TRUE, which turns the CENTER_IN_PARENT rule on.
		position.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		m_splashRelativeLayout.addView(splash_image_view, position);
		addContentView(m_splashRelativeLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// ---- end create the splash ----
		
		m_fontRenderer = new FontRenderer();

		// initialize storage helper - to get access to path (ambiguous at this point)
		m_storage_helper = new StorageHelper( this, nativeGetAssetsUnpackedSize() );
		
		// path on the external storage
		m_gameExternalStorageDataPath = m_storage_helper.getPathOnExternalStorage();
		
		// however our resources may reside on the SD card or on internal storage
		m_gameDataPath = m_storage_helper.getPathOnStorage();
		
		// Internal files directory, passed to nativeInit as the writable path and used as the
		// default web-view base path.
		m_gameWriteablePath = getBaseContext().getFilesDir().getPath();
		m_gameAPKPath = getBaseContext().getPackageResourcePath();
		
		// Paused and resumed together with the activity in onPause and onResume.
		m_file_download_manager = new TinyFileDownloadManager( this );
		
		final GameActivityBaseCore game_activity = this;
		
		// wait in another thread until the heavy init may start (see onPostResume)
		new Thread(new Runnable()
		{
			@Override public void run()
			{
				// Blocks only this helper thread, so onCreate returns at once and the lifecycle
				// continues to onPostResume, which fires the signal.
				m_can_start_heavy_init.doWait();
				
				// the heavy init creates views, so it runs on the UI thread
				game_activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run() {
						long time = System.currentTimeMillis();
						// Offset from the start of onCreate at which the heavy init begins on the
						// UI thread.
						long start_diff = time - before_on_create_time;
						
						game_activity.performHeavyInit( m_storage_helper );

						time = System.currentTimeMillis();
						long finish_diff = time - before_on_create_time;
						
						Log.i(LOADING_TIME_TAG, "Heavy init start: " + String.valueOf(start_diff)
								+ "ms, took: " + String.valueOf(finish_diff - start_diff) + "ms");
					}
				});
			}
		}).start();
		
		
		// Logs when onCreate started relative to library loading, and how long onCreate took.
		long time_on_create_finished = System.currentTimeMillis();
		Log.i(LOADING_TIME_TAG, "onCreate start: " + String.valueOf(before_on_create_time - before_lib_time) + "ms," +
				" took: " + String.valueOf(time_on_create_finished - before_on_create_time) + "ms");
	}

	/**
	 * Stores the grant in the static flag as well as returning it; playBackgroundMusic refuses to
	 * play when this returns false.
	 */
	protected boolean requestAudioFocus()
	{
		musicFocusGained = m_audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) 
				== AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		return musicFocusGained;
	}
	
	/**
	 * Overridable factory; the renderer gets this activity as both of its constructor arguments.
	 */
	protected GameRenderer createGameRenderer()
	{
		return new GameRenderer( this, this );
	}

	/**
	 * Created in onCreate; onStop, onDestroy, onPause and the splash code dereference it without a
	 * null check, so they rely on onCreate having run.
	 */
	protected GLSurfaceView m_glSurfaceView = null;
	protected AudioPoolThread m_audioPool = null;
	protected GameRenderer m_renderer = null;
	/**
	 * Created in performHeavyInit; null until the heavy init has started.
	 */
	private GameDataManager m_gameDataManager = null;
	private SensorManager m_sensorManager = null;
	private AudioManager m_audioManager = null;
	private ConnectivityManager m_connectivityManager = null;
	private ScreenReceiver m_screenReceiver = null;
	private ChoreographerThread m_choreographer_thread = null;
	private TinyFileDownloadManager m_file_download_manager = null;
	
	/**
	 * getDefaultSensor returns null when the device lacks the sensor.
	 */
	private Sensor m_accelerometer = null;
	private Sensor m_magnetic = null;
	private String m_gameExternalStorageDataPath = null;
	
	protected StorageHelper m_storage_helper = null;

	// accelerometer and magnetic field data, used to compute the device orientation
	private float[] m_accelerometer_data = null;
	private float[] m_magnetic_data = null;
	
	/**
	 * Output of SensorManager.getRotationMatrix, reused on every event; three rows of three
	 * values.
	 */
	private float[] m_rotation_matrix = new float[9];
	/**
	 * Azimuth, pitch and roll in radians, filled by SensorManager.getOrientation and reused on
	 * every event.
	 */
	private float[] m_orientation = new float[3]; 
	
	/**
	 * Root chosen by StorageHelper in onCreate; assets are unpacked there and it is passed to
	 * nativeInit and used to build banner file URLs.
	 */
	private String m_gameDataPath = null;
	private String m_gameWriteablePath = null;
	private String m_gameAPKPath = null;

	/**
	 * False until drawFrame finishes nativeInitGL (or setReady is called); touch, key, sensor and
	 * lifecycle forwarding to native code all check it.
	 */
	protected boolean m_isReady = false;
	/**
	 * Volatile because the loader thread sets it and the GL thread reads and clears it in
	 * drawFrame.
	 */
	private volatile boolean m_isReady2Init = false;
	/**
	 * Cleared by onScreenOff and set again in onResume; while false, a ready game yields instead
	 * of drawing and background music is not started.
	 */
	private boolean m_isScreenOn = true;
	private boolean m_dataNeedsToBeExtracted = false;

	/**
	 * FONTS
	 */
	private FontRenderer m_fontRenderer = null;
	
	
	/**
	 * WEB VIEW
	 */
	protected WebView m_webView = null;
	protected WebViewClient m_webViewClient = null;
	
	/**
	 * SCORE
	 */
	private ProgressDialog m_uploadScoreProgressDialog = null;
	/**
	 * submitScore sends a message only when this handler is non-null.
	 */
	private Handler m_ScoreSubmitHandler = null;
	private boolean m_scoreloopActivityDisplayed = false;
	private int m_gameMode = 0;
	private String m_gameModeName = "";
	private int m_gameResult = 0;
	private float m_gameMinorResult = 0;
	
	private final int USERSCORE = 0;
	
	//different leaderboard types to display
	private final int LEADERBOARD = 1;
	private final int PROFILEBOARD = 2;
	private final int FRIENDSBOARD = 3;

	/**
	 * Created only when data must be unpacked; onFileExtracted checks for null.
	 */
	ProgressBar m_progressBar = null;
	private int m_currentFileNumber = 0;
	/**
	 * -1 means the total has not yet been read from native code; onFileExtracted replaces it on
	 * its first call.
	 */
	private int m_assetsFileNumber = -1;

	protected static final int DIALOG_CANNOT_CONNECT_ID = 1;
	protected static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;

	
	/**
	 * Name-to-id maps read by getLeaderboard and getAchievement; empty here, so subclasses have to
	 * fill them.
	 */
	protected Map<String, String> m_leaderboard_ids = new HashMap<String, String>();
	protected Map<String, String> m_achievement_ids = new HashMap<String, String>();
	
	/**
	 * Same debounce pattern as the fullscreen task: each forceGLSurfaceSizeUpdate replaces any
	 * pending resize.
	 */
	private Handler m_forceGLSurfaceSizeUpdateHandler = new Handler();
	private Runnable task_ForceGLSurfaceSizeUpdate = new Runnable()
	{
		@Override public void run()
		{
			updateGLSurfaceResolution();
		}
	};

	private int m_adViewVisible = View.GONE;

	protected boolean m_isInAppPurchasesSupported = false;

	RelativeLayout m_splashRelativeLayout = null;

	// set in onPause when rendering goes on during pause; the next onResume then skips the native resume
	private boolean m_skipNativeResumeExecution = false;

	/**
	 * Buffer size is the display size times the aspect, e.g. 1080x1920 × 0.667 ≈ 720x1280;
	 * setFixedSize makes the surface buffer that small while the view still fills the screen, so
	 * the image is scaled up. Skipped when isRunningOnWearDevice returns true.
	 */
	private void updateGLSurfaceResolution()
	{
		// skip resizing the surface on wearable devices
		if( isRunningOnWearDevice() == true )
		{
			Log.d("screen resolution update", "executed on wearable device -> do nothing");
			return ;
		}

		if (m_glSurfaceView != null)
		{
			PointF aspect = screenResolutionChangeAspect();
			Point surface_size = getDisplaySize();
			// Truncated to int below, so fractional pixels are dropped (1920 × 0.6667 = 1280.06
			// becomes 1280).
			float buffer_width = (float)(surface_size.x ) * aspect.x;
			float buffer_height = (float)(surface_size.y ) * aspect.y;
			Log.i("resolution",
					"update: " + String.valueOf(buffer_width) + "x" + String.valueOf(buffer_height));
			// Setting resolution for the backing surface to be smaller than the size of the SurfaceView
			m_glSurfaceView.getHolder().setFixedSize((int)buffer_width, (int)buffer_height );
		}
	}
	
	/**
	 * Hook that returns false here; an override returning true disables buffer resizing.
	 */
	public boolean isRunningOnWearDevice()
	{
		return false;
	}

	/**
	 * A rotation changes the display size, so the buffer is resized 100 ms later; the log prints
	 * "vertical" for any orientation that is not landscape.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		int orientation = newConfig.orientation;
		Log.d("on", "onConfigurationChanged: orientation = " + (orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "vertical" ));
		forceGLSurfaceSizeUpdate(100);
	}

	/**
	 * Forwarded on the GL thread so native code handles low memory on the same thread as its
	 * rendering.
	 */
	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		runOnGlSurface(new Runnable() {
			
			@Override
			public void run() {
				GameActivityBaseCore.this.nativeOnLowMemory();
			}
		});
	}

	@Override
	public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		// TRIM_MEMORY_RUNNING_LOW is 10, so every higher level also triggers, e.g. UI_HIDDEN (20)
		// when the app goes to the background.
		if( level >= TRIM_MEMORY_RUNNING_LOW )
		{
			runOnGlSurface(new Runnable() {
				
				@Override
				public void run() {
					GameActivityBaseCore.this.nativeOnLowMemory();
				}
			});
		}
	}

	/**
	 * On API 16 and above it delegates to hideSystemUI, which itself does nothing below API 19.
	 */
	public void ensureFullScreenWithImmersiveNavBar( final boolean firstTimeCall )
	{
		View view = getWindow().getDecorView();
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
			hideSystemUI(view);
	}
	
	/**
	 * Sticky immersive mode: the bars reappear on a swipe and hide again by themselves, and the
	 * layout flags keep the content laid out under them.
	 */
	@SuppressLint("InlinedApi")
	private void hideSystemUI(View view)
	{
		// only on API 19 and newer
		if( isHideSystemUIWorkingProperly() )
			view.setSystemUiVisibility(
	            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide navigation bar
	            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
	            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}
	
	/**
	 * The same API 19 check makes getDisplaySize use the real screen size, matching the hidden
	 * system bars.
	 */
	private boolean isHideSystemUIWorkingProperly()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	/**
	 * Regaining focus re-applies immersive mode, schedules a buffer resize, and requests audio
	 * focus only when native code reports music enabled; losing focus abandons audio focus.
	 * Gaining focus with music disabled leaves audio focus alone.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged( hasFocus );
		Log.d("on", "onWindowFocusChanged(" + String.valueOf(hasFocus) + ")");
		if( hasFocus )
		{
			ensureFullScreenWithImmersiveNavBar( false );
			
			// resize buffer
			forceGLSurfaceSizeUpdate(100);
		}
		
		// request / abandon audio focus
		if( m_audioManager != null )
		{
			if ( hasFocus && nativeIsMusicEnabled() )
				requestAudioFocus();
			else
			if ( hasFocus == false )
				if ( m_audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED )
					Log.i("on", "AUDIOFOCUS_REQUEST_GRANTED");
		}
	}
	
	/**
	 * ShareSupport gets the first look; when it reports the result as handled,
	 * super.onActivityResult is not called.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent results)
	{
		// log the received activity result
		Log.d("GameActivityBaseCore","onActivityResult("+requestCode+","+resultCode+","+results);
		
		// let SHARE support to process activity results, if exists
		if ( m_share_support != null )
		{
			if ( m_share_support.onActivityResult(requestCode, resultCode, results) )
				return ;
		}
		
		// default processing
		super.onActivityResult(requestCode, resultCode, results);
	}

	/**
	 * Restarts what onPause stopped: downloads, web view, sensors and the screen receiver. The
	 * native resume and continuous rendering are queued only when the game is ready and the
	 * previous onPause really paused native code; otherwise the skip flag is consumed. Scheduled
	 * notifications are cancelled every time.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		appInFront=true;
		
		if (m_glSurfaceView != null)
			m_glSurfaceView.setActivated( true );
		
		// resume file downloads and web view
		if( m_file_download_manager != null ) m_file_download_manager.onResume();
		if (m_webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			m_webView.onResume();

		// Cleared on every resume.
		m_scoreloopActivityDisplayed=false;

		m_isScreenOn = true;

		if (m_sensorManager != null)
		{
			m_sensorManager.registerListener(this, m_accelerometer,
					SensorManager.SENSOR_DELAY_GAME);
			m_sensorManager.registerListener(this, m_magnetic,
					SensorManager.SENSOR_DELAY_GAME);
		}

		if (m_screenReceiver != null)
		{
			registerReceiver(m_screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		}
		
		// Before GL init there is nothing native to resume; drawFrame performs the init later
		// instead.
		if( isReady() )
		{
			// Set by onPause when rendering continued in the background; native code was not
			// paused then, so it must not be resumed now, and the flag is reset for the next
			// cycle.
			if( m_skipNativeResumeExecution == false )
			{
				m_glSurfaceView.queueEvent( new Runnable() {
					public void run() {
						GameActivityBaseCore.this.nativeResume();
					}
				} );
				
				if( !RuntimeConfiguration.BUILD_TYPE_AMAZON && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
				{	
					Log.i("GLView", "choreographer thread RESUME");
					if( m_choreographer_thread != null )
						m_choreographer_thread.resumeRendering();
				}
				else
				{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Switched only when needed, so repeated resumes do not keep resetting
							// the render mode.
							if( m_glSurfaceView.getRenderMode() != GLSurfaceView.RENDERMODE_CONTINUOUSLY )
							{
								m_glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
								m_glSurfaceView.setWillNotDraw( false );
							}
						}
					});
				}
			}
			else
				m_skipNativeResumeExecution = false;
		}

		// Removes every alarm previously set with fireNotification for the types native code
		// currently registers.
		cancelAllScheduledNotifications();
	}
	
	/**
	 * A pending intent matches only with the same receiver class, action "com.shs." + type and
	 * request code 0 that fireNotification uses; extras are not part of the match. FLAG_NO_CREATE
	 * returns null when no such intent exists, so types that were never scheduled are skipped.
	 */
	public void cancelAllScheduledNotifications()
	{
		final String[] message_types = nativeGetRegisteredNotificationTypes();
		Log.i("SHS_Notification", "cancel " + String.valueOf(message_types.length) + " notifications...");
		
		for( String message_type : message_types )
		{
			Intent i = new Intent(GameActivityBaseCore.this, AlarmReceiver.class);
			i.setAction("com.shs." + message_type);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_NO_CREATE);
			if( pendingIntent != null )
			{
				AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(pendingIntent);
				Log.i("SHS_Notification", message_type + " notifications canceled!");
			}
		}
	}

	/**
	 * Fires the heavy-init signal only while the game is not ready; because the signal is latched,
	 * a resume that happens before the helper thread starts waiting is still seen.
	 */
	@Override
	protected void onPostResume() {
		super.onPostResume();
		if (!isReady()) {
			m_can_start_heavy_init.doNotify();
		}
		
		// Also schedules a buffer resize, since the window may have changed while paused.
		forceGLSurfaceSizeUpdate( 100 );
	}
	
	/**
	 * Starts the analytics session and calls nativeInit on every start, on the UI thread, with the
	 * storage paths set in onCreate, the locale language, the installed package names and the
	 * longest display side.
	 */
	@Override
	protected void onStart()
	{
		// Elapsed time since onCreate began, not a timestamp.
		before_on_start_time = System.currentTimeMillis() - before_on_create_time;
		Log.i(LOADING_TIME_TAG, "onStart start: " + String.valueOf(before_on_start_time) + "ms");
		
		super.onStart();

		String package_version = "0.0.0";

		try {
			package_version = this.getPackageManager()
					.getPackageInfo( getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.v("get_package_version_error", e.getMessage());
		}

		// Flurry: pass the app version and start the session
		FlurryAgent.setVersionName(package_version);
		FlurryAgent.onStartSession( this, getString( R_APP_FLURRY_ID ) );

		// collect the names of all installed packages
		List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
	    // Names are concatenated with no separator, e.g. "com.a" and "com.b" give "com.acom.b".
	    String packageNames = "";
	    for (ApplicationInfo packageInfo : packages) {
	    	packageNames += packageInfo.packageName;
	    }
		
	    Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
	    // Longest side of the display, e.g. 1920 for a 1080x1920 screen in either orientation.
	    int max_dim = Math.max(display.getWidth(), display.getHeight());
	    
	    nativeInit( getAssets(), m_gameDataPath, m_gameWriteablePath, m_gameExternalStorageDataPath,
	    		getResources().getConfiguration().locale.getLanguage(), packageNames, max_dim );
	}

	/**
	 * Stops sensors again (onPause already did) and queues nativeStop on the GL thread after the
	 * analytics session ends.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		if (m_sensorManager != null)
		{			
			m_sensorManager.unregisterListener(this, m_accelerometer);
			m_sensorManager.unregisterListener(this, m_magnetic);
			// The listener-only overload removes this listener from every sensor, including any
			// not listed above.
			m_sensorManager.unregisterListener(this);
		}
		
		FlurryAgent.onEndSession(this);
		m_glSurfaceView.queueEvent( new Runnable() {
			public void run() {
				GameActivityBaseCore.this.nativeStop();
			}
		} );
	}

	/**
	 * Releases the audio thread and web view before super.onDestroy, clears the readiness flags
	 * when set, queues a native destroy event, then kills the process. Because the process ends
	 * here, the next launch starts with fresh static fields and reloads the native libraries.
	 */
	@Override
	protected void onDestroy()
	{	
		if (m_audioPool != null)
		{
			m_audioPool.reset();
			m_audioPool = null;
		}
		
		if (m_webView != null)
		{
			m_webView.removeAllViews();
			m_webView.destroy();
			m_webView = null;
		}
		super.onDestroy();

		System.gc();
		
		// Flags are reset only if the game had become ready; during loading they keep their
		// current values.
		if (isReady())
		{
			m_isReady = false;	
			m_isReady2Init = false;	
			m_heavy_init_performed = false;	
		}
		
		m_glSurfaceView.queueEvent( new Runnable() {
			public void run() {
				GameActivityBaseCore.this.nativeOnGameActivityDestroy();
			}
		} );
		
		System.runFinalization();
		System.gc();

		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	// IScreenOffReaction interface

	@Override
	public void onScreenOff()
	{
		// While the screen is off, a ready game yields instead of drawing; music is stopped and
		// audio focus abandoned rather than paused.
		setScreenOnState(false);
		stopBackgroundMusic();
	}
	
	// IFramePainter interface
	
	@Override
	public boolean drawFrame() {
		// One of three paths per frame: a ready game yields while backgrounded (unless rendering
		// on pause is allowed) or while the screen is off; a pending m_isReady2Init runs GL init
		// once; otherwise a ready game draws a native frame and counts it. Before readiness and
		// init, nothing is drawn.
		if ( ( ((!appInFront) && (!inner_allow_rendering_on_pause())) || !m_isScreenOn ) && isReady() )
		{
			nativeYield();
			return true;
		}
		else if (m_isReady2Init)
		{
			// Cleared first so GL init runs exactly once per loader completion.
			m_isReady2Init = false;
			
			// from Android O on the buffer keeps the full surface size

			PointF aspect = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
					new PointF(1.f, 1.f) : screenResolutionChangeAspect();
			
			// get surface frame and not display size, since the second one
			// returns the max physical size of device screen
			float width = (float)(m_glSurfaceView.getHolder().getSurfaceFrame().width() ) * aspect.x;
			float height = (float)(m_glSurfaceView.getHolder().getSurfaceFrame().height() ) * aspect.y;

			Log.i("init", String.valueOf(width) + 'x' + String.valueOf(height));
			
			long time = System.currentTimeMillis();
			long start_diff = time - before_on_create_time;
			// Example: a 1080x1920 surface frame with aspect 0.667 below API 26 gives 720x1280;
			// from API 26 the frame size is passed unchanged.
			nativeInitGL((int)width, (int)height);
			time = System.currentTimeMillis();
			long finish_diff = time - before_on_create_time;
			Log.i(LOADING_TIME_TAG, "nativeInitGL start: " + String.valueOf(start_diff) + "ms," +
					" took: " + String.valueOf(finish_diff - start_diff) + "ms");
			
			// Music stays paused while the splash is still up; onSplashHidden_private resumes it.
			pauseBackgroundMusic(true);

			m_isReady = true;
			// Restarting the count means the splash hides only after three frames drawn after this
			// init.
			s_native_draw_frame_executed_count = 0;
		}
		else
		{
			// count the first frames, after which the splash screen can be hidden
			if( isReady() )
			{
				// The counter stops at the limit, so it never overflows however long the game
				// runs.
				if( s_native_draw_frame_executed_count < native_draw_frame_calls_before_hide_splashscreen_call )
					++s_native_draw_frame_executed_count;
				
				nativeDrawFrame();
			}
		}

		// Checked every frame while the splash is visible, so several hide tasks can be posted
		// before the first runs; hideSplashScreen's own visibility check turns the extra ones into
		// no-ops.
		if( isReady() && s_native_draw_frame_executed_count >= native_draw_frame_calls_before_hide_splashscreen_call && isSplashScreenVisible() )
		{
			// the splash screen is hidden on the UI thread
			runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideSplashScreen();
						Log.i(LOADING_TIME_TAG, "Hide splash screen: " +
								String.valueOf( System.currentTimeMillis() - before_on_create_time) +
								"ms (after onCreate)");
					}
				}
			);
		}
		
		// True once the game is ready; the yield path returns true directly.
		return isReady();
	}

	public boolean isReady()
	{
		return m_isReady;
	}

	/**
	 * Marks the game ready without the nativeInitGL path in drawFrame.
	 */
	public void setReady(){
		m_isReady = true;
	}

	/**
	 * Synchronized with hideSplashScreen, so the null check and the visibility read see one
	 * consistent reference; once the splash is hidden the field is null and this returns false for
	 * good.
	 */
	public final synchronized boolean isSplashScreenVisible()
	{
		return m_splashRelativeLayout != null ?
				m_splashRelativeLayout.getVisibility() == View.VISIBLE : false;
	}
	
	/**
	 * Keeps the banner hidden while the splash or the web view is on screen; otherwise asks native
	 * code whether banners are enabled and should show now.
	 */
	private void updateBannerVisibility()
	{
		if( isSplashScreenVisible() )
			// wait on splash screen disappearence
			return ;
		
		if( m_webView != null && m_webView.isShown() )
			// leave the banner as it is while the web view is shown
			return ;

		setBannerVisible( nativeJavaBannerAdsEnabled() && nativeShouldShowBannerCurrently() );
	}
	
	/**
	 * Runs on the UI thread; dropping the layout reference after hiding makes the hide happen once
	 * and queues the follow-up work on the GL thread.
	 */
	private synchronized void hideSplashScreen()
    {
    	if( m_splashRelativeLayout != null && m_splashRelativeLayout.getVisibility() == View.VISIBLE )
    	{
    		m_splashRelativeLayout.setVisibility( View.GONE );
    		m_splashRelativeLayout = null;
    		onSplashHidden_private();
    	}
    }
    
    /**
     * On the GL thread: updates the banner when nativeIsFree returns true, resumes the music
     * paused at GL init, then calls the subclass hook.
     */
    private void onSplashHidden_private()
    {
    	// call from GL thread virtual function, which, in turn, continues to execute after splash hidden
    	m_glSurfaceView.queueEvent( new Runnable() {
			public void run() {
				// now banner can appear, we have finished all load operations
				if( GameActivityBaseCore.this.nativeIsFree() )
					updateBannerVisibility();
				
				pauseBackgroundMusic(false);
				
				onSplashHidden();
			}
		} );
    }
    
    /**
     * Hook for subclasses; runs on the GL thread once the splash is gone.
     */
    protected void onSplashHidden() {}

	/**
	 * CONTENT
	 */
	public boolean assetFileExists(String name)
	{
		// Only names containing "music" or "sounds" are checked. The name is split at its last
		// separator into folder and file, the folder is listed once and cached, and the file is
		// looked up in that listing; e.g. music/theme.ogg looks for theme.ogg in the cached
		// listing of music.
		boolean has_keyword = false;
		for( String keyword : s_asset_keywords )
			if( name.contains(keyword) )
			{
				has_keyword = true;
				break;
			}
		if( has_keyword == false )
			return false;
		
		boolean found = false;

		String file_name = StringUtils.trimPathSeparators( name );
		String folder = "";
		// File.separatorChar is '/' on Android, which matches asset path syntax.
		int last_separator_index = file_name.lastIndexOf( java.io.File.separatorChar );
		// A name with no separator uses folder "", the root of the assets.
		if( last_separator_index != -1 )
		{
			folder = file_name.substring(0, last_separator_index);
			file_name = file_name.substring(last_separator_index + 1);
		}
		
		if( s_asset_content_map.containsKey(folder) == false )
		{
			AssetManager assetManager = getAssets();
			try
			{
				// On an IOException the folder stays uncached, so the next call lists it again,
				// and this call returns false.
				String[] content = assetManager.list(folder);
				s_asset_content_map.put(folder, Arrays.asList(content));
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		if( s_asset_content_map.containsKey(folder) )
			found = s_asset_content_map.get(folder).contains(file_name);
		
		Log.d("assets", "assetFileExists( " + name + " ) -> " + found);

		return found;
	}

	/**
	 * Returns null for names filtered out or missing in assetFileExists, and when openFd fails,
	 * which also happens for assets stored compressed; callers must handle null.
	 */
	protected AssetFileDescriptor getAssetFileDescriptor(String name)
	{
		if (assetFileExists(name) == false)
			return null;

		AssetFileDescriptor asset_file_descr = null;
		
	    AssetManager assetManager = getAssets();
	    try {
	    	name = StringUtils.trimPathSeparators(name);
	    	asset_file_descr = assetManager.openFd(name);
	    } catch (IOException e) {
	       e.printStackTrace();
	    }
	    
	    return asset_file_descr;
	}
	
	/**
	 * AUDIO
	 */
	protected final void fillSoundMap(final String path)
	{
		// Calls made before the audio thread exists, or after onDestroy released it, are silently
		// ignored.
		if (m_audioPool != null)
		{
			m_audioPool.soundLoad(this, path);
		}
	}

	protected final void loadBackgroundMusic(final String name)
	{
		if (m_audioPool != null)
		{
			m_audioPool.musicLoad(this, name);
		}
	}
		
	/**
	 * Audio focus must be granted first (when the audio manager exists); then the track plays only
	 * while the activity is in front and the screen is on. Calls that fail these checks are
	 * dropped, not queued.
	 */
	public void playBackgroundMusic(final String name, final float volume, final boolean loop)
	{		
		if ( m_audioManager != null )
			if ( !requestAudioFocus() )
				return ;
		
		if (m_audioPool != null && appInFront && m_isScreenOn)
		{
			m_audioPool.musicPlay(name, volume, loop);
		}
	}

	private void pauseBackgroundMusic( boolean pause )
	{
		if (m_audioPool != null)
		{
			if( pause )
				m_audioPool.musicPause();
			else
				m_audioPool.musicResume();
		}
	}
	
	
	/**
	 * Also abandons audio focus, so another app can play while the game is silent.
	 */
	public void stopBackgroundMusic()
	{
		if ( m_audioManager != null )
			m_audioManager.abandonAudioFocus(this);
			
		if (m_audioPool != null)
		{
			m_audioPool.musicStop();
		}
	}
	
	public void setMusicVolume( float vol )
	{
		if( m_audioPool != null )
			m_audioPool.setMusicVolume(vol);
	}
	
	public void playSoundEffect(final String name, final boolean loop,
			final float leftVol, final float rightVol)
	{
		if (m_audioPool != null)
		{
			m_audioPool.soundPlay(name, loop, leftVol, rightVol);
		}
	}
	
	public void stopAllSoundEffectsWithName(final String name)
	{
		if (m_audioPool != null)
		{
			m_audioPool.soundStop(name);
		}
	}
	
	// playing state of our own music player
	public boolean isMusicActuallyPlaying()
	{
			// Reports false once the audio thread has been released.
			return ( m_audioPool == null )  ? false : m_audioPool.isMusicPlaying();
	}
			
	// pause the music playback
	public void pauseMusicPlayback()
	{
		if ( m_audioPool != null )
			m_audioPool.musicPause();
	}
		
	// if music is paused it can be resumed, onResume etc.
	public void resumeMusicPlaybackIfPaused()
	{
		if ( m_audioPool != null )
			m_audioPool.musicResume();
	}

	/**
	 * Vibrates only when the system service exists and reports a vibrator; otherwise only the
	 * first log line appears.
	 */
	public void vibrateDevice(final long milliseconds)
	{
		Log.d("vibrator","vibrate: " + milliseconds + "ms");
		Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		if (v != null)
		{
			if (v.hasVibrator())
			{
				Log.d("vibrator", "-> vibrate: " + milliseconds + "ms");
				v.vibrate(milliseconds);
			}
		}
	}

	/**
	 * MOTION EVENTS
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
		// Events before GL init are swallowed but still reported as handled. Coordinates are
		// scaled into buffer pixels, e.g. x = 540 on a 1080-wide screen with aspect 0.667 becomes
		// 360. A move sends every pointer; any other action sends only the pointer it concerns.
		if (isReady())
		{
			final int action = event.getActionMasked();
			
			final PointF aspect = screenResolutionChangeAspect();

			// A move event reports all pointers at once, so each one has to be forwarded.
			if (action == MotionEvent.ACTION_MOVE) {
				// the event is recycled after dispatch, so the GL thread works on a copy
				final MotionEvent event_copy = MotionEvent.obtain(event);
				synchronized (this) {
					runOnGlSurface(new Runnable() {
						public void run() {
							final int count = event_copy.getPointerCount();
							for (int i = 0; i < count; i++) {
								try {
									nativeSendEvent(action, event_copy.getPointerId(i),
											event_copy.getX(i) * aspect.x,
											event_copy.getY(i) * aspect.y);
								} catch (Exception e) {
									Log.e("MotionEvent",
											e.getLocalizedMessage());
								}
							}
							// Recycled on the GL thread only after every pointer has been sent.
							event_copy.recycle();
						}
					});
				}
			} else {
				
				try {
					// For DOWN and UP this index is 0; for POINTER_DOWN and POINTER_UP it names
					// the finger that changed.
					final int actIndex = event.getActionIndex(); 
					final float x = event.getX(actIndex)*aspect.x;
					final float y = event.getY(actIndex)*aspect.y;
					final int pointId = event.getPointerId(actIndex);
					runOnGlSurface(new Runnable() {
						public void run() {
							try {
								nativeSendEvent(action, pointId, x, y);
							} catch (Exception e) {
								Log.e("MotionEvent", e.getLocalizedMessage());
							}

						}
					});
				} catch (Exception ex) {
					Log.e("MotionEvent (2)", ex.getLocalizedMessage());
				}

			}
		}

		return true;
	}
	
	/**
	 * Result of the last nativeMenuBack call; written on the UI thread and read by the thread that
	 * handles the key.
	 */
	private boolean m_is_back_processed = false;
	
	/**
	 * Only acts once the game is ready. Back asks native code whether it handled the press; true
	 * consumes the key, false falls through to the default handling. Menu is forwarded to native
	 * code and still passed on to super.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (isReady())
		{
			switch (keyCode)
			{
			case KeyEvent.KEYCODE_BACK:
			{
				// On the main thread the native call is made directly and its answer is available
				// at once.
				if( Looper.myLooper() == Looper.getMainLooper() )
				{
					try
					{
						m_is_back_processed = nativeMenuBack();
					}
					catch( Exception e )
					{
						m_is_back_processed = false;
					}
				}
				else
				{
					// Inside the anonymous Runnable, this is task itself, so the caller's wait and
					// the task's notify share one monitor; the caller holds that lock while
					// posting, so the task cannot notify before wait releases it.
					Runnable task = new Runnable()
					{
						@Override public void run()
						{
							synchronized( this )
							{
								try
								{
									m_is_back_processed = nativeMenuBack();
								}
								catch (Exception e)
								{
									m_is_back_processed = false;
								}
								
								notify();
							}
						}
					};
					synchronized (task)
					{
						runOnUiThread(task);
						try
						{
							// Waits at most 100 ms for the UI thread.
							task.wait(100);
						}
						catch (InterruptedException e)
						{
						}
					}
				}
				
				// After a timeout the field holds whatever the last completed nativeMenuBack call
				// stored.
				if ( m_is_back_processed != false )
					return true;
			}
				break;

			// The menu key is always passed on after native code sees it.
			case KeyEvent.KEYCODE_MENU:
				nativeContextMenu();
				break;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	
	
	
	/**
	 * WEB VIEW
	 */
	public void exitWebView()
	{
		exitWebView( m_webView );
	}
	
	/**
	 * Runs on the UI thread and acts only on a view that is shown: it hides the view, clears its
	 * history, restores the banner state from native code and re-applies immersive mode.
	 */
	public void exitWebView( final WebView web_view )
	{	
		runOnUiThread(new Runnable() {
			
					@Override
					public void run() {
						if (web_view != null && web_view.isShown())
						{
							web_view.setVisibility(View.GONE);
							web_view.clearHistory();

							// since we are now hiding web view, we should reactivate the banner call back if needed
							// (normally after web view is activated banner is disabled by the loadInsideWebView method)
							setBannerVisible( nativeJavaBannerAdsEnabled() && nativeShouldShowBannerCurrently() );
							
							ensureFullScreenWithImmersiveNavBar(false);
						}
					}
				});
	}
	
	public boolean isWebViewShown()
	{
		return isWebViewShown( m_webView );
	}
	
	/**
	 * isShown is true only when the view and all its ancestors are visible and attached.
	 */
	public boolean isWebViewShown( final WebView web_view )
	{
		if( web_view != null )
			return web_view.isShown();
		
		return false;
	}
	
	public void loadInsideWebView( final String html_data, final String base_url )
	{
		loadInsideWebView( m_webView, html_data, base_url );
	}
	
	public void loadInsideWebView( final WebView web_view, final String html_data, final String base_url )
	{
		setBannerVisible(false);
		runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (web_view != null)
						{
							web_view.setVisibility(View.VISIBLE);
						
							// A null body shows the view with whatever it last displayed.
							if( html_data == null )
							{
								Log.i("WebView", "content is null - just show old content");
								return;
							}

							// base path: the given one or the writable path
							String path_modifier = base_url != null && !base_url.isEmpty() ? base_url : getWritablePath();

							// Make sure that the root path is specified
							if (path_modifier.startsWith(File.separator))
								path_modifier = "file://" + path_modifier;
							else
								path_modifier = "file:///" + path_modifier;

							// A trailing separator makes relative links resolve inside the base
							// folder rather than its parent.
							if (!path_modifier.endsWith(File.separator)) {
								path_modifier = path_modifier + File.separator;
							}

							if (!URLUtil.isValidUrl(path_modifier)) {
								Log.d("WebView", "[" + path_modifier + "] is invalid");
							}

							// A null MIME type makes the web view treat the data as text/html; an
							// invalid base URL is only logged above and the load is still tried.
							web_view.loadDataWithBaseURL(path_modifier, html_data, null, "UTF-8", null);	
						}
					}
				});
	}
	
	/**
	 * Mirror of onResume. When the game is ready and rendering on pause is allowed, native code is
	 * not paused and the skip flag tells the next onResume to skip its resume too, keeping the
	 * calls balanced; otherwise native code is paused and rendering stops through the
	 * choreographer thread or the render mode.
	 */
	@Override protected void onPause()
	{
		super.onPause();
		
		appInFront=false;
		
		// pause file downloads and web view
		if( m_file_download_manager != null ) m_file_download_manager.onPause();
		if (m_webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			m_webView.onPause();
		
		if (m_sensorManager != null)
		{
			m_sensorManager.unregisterListener(this, m_accelerometer);
			m_sensorManager.unregisterListener(this, m_magnetic);
			m_sensorManager.unregisterListener(this);
		}
		
		if (m_screenReceiver != null)
		{
			// Removes the registration made in onResume.
			unregisterReceiver(m_screenReceiver);
		}
		
		if( isReady() )
		{
			if( inner_allow_rendering_on_pause() )
			{
				m_skipNativeResumeExecution = true;
			}
			else
			{
				m_glSurfaceView.queueEvent( new Runnable() {
					public void run() {
						// m_isScreenOn is read when the GL event runs, telling native code whether
						// the pause came with the screen still on.
						GameActivityBaseCore.this.nativePause( GameActivityBaseCore.this.m_isScreenOn );
					}
				} );
				
				if( !RuntimeConfiguration.BUILD_TYPE_AMAZON && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN )
				{	
					Log.i("GLView", "choreographer thread PAUSE");
					if( m_choreographer_thread != null )
						m_choreographer_thread.pauseRendering();
				}
				else
				{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if( m_glSurfaceView.getRenderMode() != GLSurfaceView.RENDERMODE_WHEN_DIRTY )
							{
								m_glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
								m_glSurfaceView.setWillNotDraw( true );
							}
						}
					});
				}
			}
		}
	}
	
	/**
	 * Every window attribute change schedules the fullscreen task 100 ms later; it does nothing
	 * unless needToForceFullscreen is overridden.
	 */
	@Override
	public void onWindowAttributesChanged(WindowManager.LayoutParams params)
	{
		super.onWindowAttributesChanged(params);
		forceFullScreen(100);
	}
	
	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		Log.d("on", "onAttachedToWindow");
	}
	
	/**
	 * A new call cancels the pending resize, so only the last of several quick requests runs.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void forceGLSurfaceSizeUpdate( final int timeout )
	{
		m_forceGLSurfaceSizeUpdateHandler.removeCallbacks( task_ForceGLSurfaceSizeUpdate );
		m_forceGLSurfaceSizeUpdateHandler.postDelayed(task_ForceGLSurfaceSizeUpdate, timeout);
	}

	/**
	 * From API 19 the real size including system bar areas is used, matching immersive mode; API
	 * 13 to 18 gets the usable area, and older versions the deprecated width and height.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private Point getDisplaySize() {
		Point display_size = new Point();
		Display display = getWindowManager().getDefaultDisplay();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			if( isHideSystemUIWorkingProperly() )
				display.getRealSize(display_size);
			else
				display.getSize(display_size);
		}
		else {
			display_size.set( display.getWidth(), display.getHeight() );
		}

		return display_size;
	}

	/**
	 * The state value is passed through unchanged; its meaning is defined by native code.
	 */
	public void purchaseStateChanged(final String product_name, final int purchase_state)
	{
		runOnGlSurface( new Runnable() {
			public void run()
			{
				GameActivityBaseCore.this.nativeOnPurchaseStateChanged(product_name, purchase_state);
			}
		} );
	}

	/**
	 * Returns 0 when there is no download manager; otherwise the value from the manager.
	 */
	public long enqueueDownload( String local_url, String server_url, int execution_type ) {
		if( m_file_download_manager != null )
		{
			FileDownloadManagerBase.ExecThreadType[] exec_types = FileDownloadManagerBase.ExecThreadType.values();
			FileDownloadManagerBase.ExecThreadType req_exec_type = FileDownloadManagerBase.ExecThreadType.ETT_DEFAULT;
			// The int picks an ExecThreadType by ordinal; a negative index, or one equal to or
			// above the number of values, falls back to ETT_DEFAULT.
			if( execution_type >= 0 && execution_type < exec_types.length )
				req_exec_type = exec_types[execution_type];
			// Note the manager receives server_url before local_url.
			return m_file_download_manager.enqueueDownload(server_url, local_url, req_exec_type);
		}
		return 0;
	}
	
	/**
	 * UTILITY FUNCTIONS
	 */

	public void eraseSavedData()
	{
	}
	
	/**
	 * Hook returning null here; subclasses with product data override it.
	 */
	public ProductInfo getProductInfo(String sku) { return null; }
	
	/**
	 * Returning false keeps forceFullScreen from scheduling anything.
	 */
	protected boolean needToForceFullscreen() { return false; }
	/**
	 * Empty here; the value is put into every notification alarm as its sound path.
	 */
	protected String getNotificationSoundPath() { return new String(); }
	
	/**
	 * Here it only rejects showing while native code disables banners; actually showing or hiding
	 * a banner is left to overrides.
	 */
	public void setBannerVisible( final boolean visible )
	{
		// banner ads may be disabled on the native side
		if( nativeJavaBannerAdsEnabled() == false && visible == true )
			return ;
	}

	/**
	 * Acts only when nativeIsFree returns true and the network is up: a hidden web view loads the
	 * given file from the game data folder and becomes visible, and hideFullscreenInterstitials is
	 * scheduled 7 s later whether or not the view was already visible.
	 */
	public void showSpookyFullscreenBanner(final String url)
	{
		// Open full screen ad position from native code
		if( nativeIsFree() && isInternetAvailable() )
		{
			if( m_webView != null )
				if( m_webView.getVisibility() != View.VISIBLE )
				{
					logAnalyticsEvent("fullscreenHouseBannerShown", "banner_url", url);
					final String banner_url = "file://" + m_gameDataPath + "/" + url;

					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if( m_webView != null )
							{
								m_webView.loadUrl( banner_url );
								m_webView.setVisibility(View.VISIBLE);
							}
						}
					});
				}
			
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Runnable task_hideFullscreenInterstitials = new Runnable()
					{
						@Override
						public void run()
						{
							runOnUiThread(new Runnable() {
								@Override
								public void run()
								{
									hideFullscreenInterstitials();
								}
							});
						}
					};
					// This Handler is created on the UI thread, so the task runs there after 7000
					// ms; its runOnUiThread call then executes at once.
					new Handler().postDelayed( task_hideFullscreenInterstitials, 7000);
				}
			});
		}
	}
	
	/**
	 * Empty hooks for subclasses that provide fullscreen ads.
	 */
	public void showChartBoostInterstitialAd() { }
	public void hideFullscreenInterstitials() { }
	
	/**
	 * Only logs an analytics event, from the UI thread.
	 */
	public void showPocketChangeShopView() {
		runOnUiThread(new Runnable()
		{
			@Override public void run() {
				GameActivityBaseCore.this.logAnalyticsEvent("showPocketChangeShopView");
			}
		});
		
	}

	/*
	 * Wrapper over analytics logger
	 */
	private FirebaseAnalytics m_firebase_analytics = null;
	/**
	 * Parses parameters of the form key:value;key:value and sends the event to Flurry, to Answers
	 * when available, and to Firebase once it is set up. Each pair splits at its first ':', e.g.
	 * "banner_url:file:a" gives key banner_url and value file:a. For the empty string from the
	 * one-argument overload, the single pair has key "" and a null value.
	 */
	public void logAnalitycsEvent( String event_id, String parameters )
	{
		CustomEvent custom_event = new CustomEvent(event_id);
		
		final boolean can_process_bundles = m_firebase_analytics != null;
		Bundle params_bundle = can_process_bundles ? new Bundle() : null;
		
		Map<String,String> event_params = new HashMap<String,String>();
		// parameters must not be null; split drops trailing empty entries, so "a:1;" yields one
		// pair.
		String[] pairs = parameters.split(";");
		for( String pair : pairs )
		{
			String key = null;
			String value = null;
			// A pair splits at its first ':' only, so the value keeps any further ':'.
			for( String token : pair.split(":", 2) )
			{
				// strip a trailing ':' from the token
				if( token.endsWith(":") )
					token = token.substring(0, token.length() - 1 );
					
				// The first token is the key; an empty second token, as in "key:", leaves the
				// value null.
				if( key == null )
					key = token;
				else // it's value
				if( value == null && !token.isEmpty() )
					value = token;
			}
			// A duplicate key keeps its last value in the map and the bundle; a null value goes
			// into the map and bundle but never into the custom event.
			event_params.put(key, value);
			
			// put custom attribute to be sent to fabric
			if( params_bundle != null )
				params_bundle.putString(key, value);
			if( value != null )
				custom_event.putCustomAttribute(key, value);
		}
		
		// Flurry always gets the map, including entries with null values.
		FlurryAgent.logEvent( event_id, event_params );
		if( Answers.getInstance() != null )
			Answers.getInstance().logCustom( custom_event );
		
		if( can_process_bundles )
		{
			// event names length must be <= 40, crop it at call
			event_id = cutIfLonger(event_id, 40 );
			m_firebase_analytics.logEvent( event_id, params_bundle );
		}
	}
	
	/**
	 * E.g. a 45-character id keeps its first 40 characters; shorter input is returned unchanged.
	 */
	private static String cutIfLonger( String input, int max_length )
	{
		if( input.length() > max_length )
			input = input.substring(0, max_length);
		return input;
	}
	
	/**
	 * Logs a page view to Flurry and sets the current screen name in Firebase when available.
	 */
	public void logAnalitycsMenuPageSelected( String page_name )
	{
		FlurryAgent.onPageView();
		// and firebase as well for consistency
		if( m_firebase_analytics != null )
			m_firebase_analytics.setCurrentScreen(this, page_name, null);
	}

	public void logAnalyticsEvent(String event) {
		logAnalitycsEvent(event, "");
	}

	public void logAnalyticsEvent(String event, String key1, String value1) {
		// Keys and values are joined unescaped, so a ';' inside either one splits into an extra
		// pair, and a ':' inside a key moves the split point.
		logAnalitycsEvent(event, key1 + ":" + value1);
	}

	public void logAnalyticsEvent(String event, String key1, String value1,
			String key2, String value2) {
		logAnalitycsEvent(event, key1 + ":" + value1 + ";" + key2 + ":"
				+ value2);
	}

	public void logAnalyticsEvent(String event, String key1, String value1,
			String key2, String value2, String key3, String value3) {
		logAnalitycsEvent(event, key1 + ":" + value1 + ";" + key2 + ":" + value2 + ";" 
				          + key3 + ":" + value3);
	}

	public void requestPurchase(String skuItem)
	{

	}

	public void requestSubscriptionPurchase(String skuItem)
	{

	}
	public void rerequestProductsDetails()
	{

	}

	/**
	 * Unknown kind ids return Build.HOST; AI_DEVICE_ID can return null when the system has no ID.
	 */
	public String getDeviceInfo(int kind_id) {
		String deviceInfo = Build.HOST;
		switch (kind_id) {
		case AI_MODEL_NAME:
			deviceInfo = Build.MODEL;
			break;
		case AI_DEVICE_NAME:
			deviceInfo = Build.DEVICE;
			break;
		case AI_DEVICE_ID:
			deviceInfo = getAndroidID();
			break;
		case AI_OS_VERSION:
			deviceInfo = Build.VERSION.RELEASE;
			break;
		case AI_SDK_VERSION:
			deviceInfo = String.valueOf(Build.VERSION.SDK_INT);
			break;
		}
		return deviceInfo;
	}
	
	/**
	 * Divides pixels by 160 × density; e.g. 1080x1920 at density 3.0 gives dpi 480 and 2.25 x 4.0
	 * inches. Both axes use the same density scale rather than measured per-axis dpi.
	 */
	public PointF getDisplaySizeInches()
	{
		final float CONVERSION_CONST = 160.0f;
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		final float display_size_px_x = metrics.widthPixels;
		final float display_size_px_y = metrics.heightPixels;
		final float dpi_x = CONVERSION_CONST * metrics.density;
		final float dpi_y = CONVERSION_CONST * metrics.density;
		return new PointF(display_size_px_x / dpi_x, display_size_px_y / dpi_y);
	}
	
	/**
	 * Routed through setBannerVisible, so overrides of that method do the actual hiding.
	 */
	public void disableAds()
	{
		setBannerVisible( false );
	}
	
	public boolean isInAppPurchasesSupported()
	{
		return m_isInAppPurchasesSupported;
	}
	
	public void setInAppPurchasesSupported( boolean flag )
	{
		m_isInAppPurchasesSupported = flag;
	}
	
	public String getApplicationName() {
	    return getPackageManager().getApplicationLabel( getApplicationInfo() ).toString();
	}

	public void openHTMLFile(final String fileName, final boolean inProgramFolder) {
		openHTMLFile( m_webView, fileName, inProgramFolder );
	}
	
	// if url begins with mailto: it is e-mail action
	public void openHTMLFile(final WebView web_view, final String fileNameOrURL,
			final boolean inProgramFolder) {
		// for load page from our server, we check internet connection
		if( inProgramFolder == false && isInternetAvailable() == false )
		{
			// Only remote URLs need the network; offline they show a toast and return, while local
			// files open without a check.
			showNoInternetDialog();
			return ;
		}
		final String url2Open = (inProgramFolder ? "file://" : "") + fileNameOrURL;
		Log.i(TAG, "openHTMLFile : " + url2Open);
		setBannerVisible(false);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// mailto: links open an email chooser, store links open through an ACTION_VIEW
				// intent, and anything else loads in the web view. The banner is hidden beforehand
				// in every case.
				if( url2Open.startsWith("mailto:") )
				{
					MailTo email_data = MailTo.parse(url2Open);
					Intent email_intent = newEmailIntent(GameActivityBaseCore.this, email_data.getTo(), email_data.getSubject(), email_data.getBody() );
					startActivity(Intent.createChooser(email_intent, "Send mail..."));
				}
				else
				if( url2Open.startsWith("play:") ||
					url2Open.startsWith("market:") ||
					url2Open.startsWith("https://play.google.com/") ||
					url2Open.startsWith("http://play.google.com/") )
				{
					Intent open_play_intent = new Intent(Intent.ACTION_VIEW);
					open_play_intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					open_play_intent.setData(Uri.parse(url2Open));
					startActivity(open_play_intent);
				}
				else
				{
					if (web_view != null)
					{
						web_view.setVisibility(View.VISIBLE);
						// An empty URL only shows the web view with its current content.
						if( url2Open.isEmpty() == false )
							web_view.loadUrl( url2Open );
					}
				}
			}
		});
	}
	
	/**
	 * Hands the URL to whatever app handles video/mp4; nothing here checks for such an app.
	 */
	public void playVideo(String video_url) 
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(video_url), "video/mp4");
		startActivity(intent);
	}

	/**
	 * Returns false without a connectivity manager. From API 23 it requires the VALIDATED
	 * capability, meaning the system confirmed working internet access; older versions accept any
	 * network that is connected or connecting.
	 */
	public boolean isInternetAvailable()
	{
		if( m_connectivityManager == null )
			return false;

		boolean connected = false;

		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
		{
			Network active_network = m_connectivityManager.getActiveNetwork();
			if( active_network != null )
			{
				NetworkCapabilities caps = m_connectivityManager.getNetworkCapabilities(active_network);
				connected = caps!= null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
			}
		}
		else
		{
			NetworkInfo nw_info = m_connectivityManager.getActiveNetworkInfo();
			connected = nw_info != null && nw_info.isConnectedOrConnecting();
		}

		Log.v(TAG, "isInetAvailable " + connected);
		return connected;
	}

	/**
	 * Texts come from the native game config with built-in fallbacks and are read on the caller's
	 * thread; only the toast is shown on the UI thread.
	 */
	public void showNoInternetDialog()
	{
		final String no_internet_menu_title_text =
				nativeGetGameConfigValueAsString( "no_internet_menu_title_text",
				"# No Internet");
		final String you_need_internet_menu_text =
				nativeGetGameConfigValueAsString("you_need_internet_to_perform_this_action_menu_text",
						"# This action requires internet connection" );
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(GameActivityBaseCore.this,
						no_internet_menu_title_text + System.getProperty("line.separator")
								+ you_need_internet_menu_text,
						Toast.LENGTH_LONG).show();
			}
		});
	}

	public String getTmpDir() {
		return getCacheDir().getAbsolutePath();
	}

	/**
	 * The numeric overload also sets the mode name to its decimal text, e.g. mode 3 gives "3"; the
	 * string overload leaves m_gameMode unchanged.
	 */
	public void initScore(int game_mode, int game_result,
			float game_minor_result) {
		this.m_gameMode = game_mode;
		this.m_gameModeName = String.valueOf(this.m_gameMode);
		this.m_gameResult = game_result;
		this.m_gameMinorResult = game_minor_result;
	}
	
	public void initScore(String game_mode_name, int game_result,
			float game_minor_result) {
		this.m_gameModeName = game_mode_name;
		this.m_gameResult = game_result;
		this.m_gameMinorResult = game_minor_result;
	}
	
	protected int getGameMode(){
		return m_gameMode;
	}
	
	protected String getGameModeName()
	{
		return m_gameModeName;
	}

	protected int getGameResult(){
		return m_gameResult;
	}
	
	protected float getGameMinorResult(){
		return m_gameMinorResult;
	}
	
	//used to submit score via JNI call 
	public void submitScoreJNIProxy() {
		submitScore();
	}

	/**
	 * Sends only when a handler exists and the result is positive; the message carries the mode in
	 * arg1 and the result in arg2, while the minor result and mode name are not sent.
	 */
	public void submitScore() {
		if (m_ScoreSubmitHandler != null) {
			if( m_gameResult > 0 )
			{
				Message m = Message.obtain();
				m.arg1 = m_gameMode;
				m.arg2 = m_gameResult;
				
				m_ScoreSubmitHandler.sendMessage(m);
			}
			return;
		}
	
		
	}

	protected void initLeaderboards(){
		
	}
	
	protected void initAchivements(){
		
	}
	
	/**
	 * Board 1 equals the LEADERBOARD constant; range 0 is passed as is.
	 */
	public void showLeaderboards() {
		showScore( 1, 0 );

	}

	
	
	public void showScore(final int board, final int range) {
		
		if (isInternetAvailable() == false) {
			return;
		}
		
		runOnUiThread(new Runnable() {
			@Override public void run()
			{
				
			}
		});
	
	}
	
	/**
	 * Each byte becomes two lowercase hex digits, high nibble first; e.g. -1 is masked to 0xff and
	 * gives "ff", 10 gives "0a". The output is always twice the input length.
	 */
	private static String toHex( byte[] bytes )
	{
		final String hex_digits = "0123456789abcdef";
		StringBuilder hex_builder = new StringBuilder( bytes.length * 2 );
		for( byte single_byte : bytes )
		{
			int value = single_byte & 0xff;
			hex_builder.append( hex_digits.charAt( value >> 4 ) );
			hex_builder.append( hex_digits.charAt( value & 0xf ) );
		}
		return hex_builder.toString();
	}
	
	/**
	 * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex characters, or an empty string if
	 * encoding, algorithm lookup or reading fails.
	 */
	protected static String getMD5( String input )
	{
		ByteArrayInputStream input_stream;
		try
		{
			input_stream = new ByteArrayInputStream( input.getBytes("UTF-8") );
		}
		catch( UnsupportedEncodingException e )
		{
			return new String();
		}
		
		MessageDigest digest;
		try
		{
			digest = MessageDigest.getInstance("MD5");
		}
		catch( NoSuchAlgorithmException e )
		{
			return new String();
		}
		
		byte[] buffer = new byte[8192];
		try
		{
			int read;
			// read returns -1 at the end of the stream, which ends the loop; an empty input skips
			// it and hashes zero bytes.
			while( (read = input_stream.read(buffer)) > 0 )
				digest.update(buffer, 0, read);
		}
		catch( IOException e )
		{
			return new String();
		}
		
		return toHex( digest.digest() );
	}
	
	/**
	 * Null passes through unchanged; otherwise the secure Android ID gets the prefix "android_".
	 */
	public final String getAndroidID()
	{
		String android_id = Settings.Secure.getString( getContentResolver(), Settings.Secure.ANDROID_ID );
		if( android_id == null )
			return null;
		return "android_" + android_id;
	}
	
	/**
	 * Schedules a wake-up alarm delay_sec seconds from now, e.g. 3600 for one hour later, on the
	 * UI thread. Each message type has one pending intent (action "com.shs." + type, request code
	 * 0), so scheduling a type again updates its extras and replaces its earlier alarm. Any
	 * failure is rethrown on the UI thread wrapped in a RuntimeException.
	 */
	public void fireNotification( final String notification_text, final String message_type, final int delay_sec )
	{
		runOnUiThread( new Runnable() {
			public void run() {
				try {
					Calendar calendar = Calendar.getInstance();
				    calendar.setTimeInMillis(System.currentTimeMillis());		      
				    calendar.add(Calendar.SECOND, delay_sec );

					Log.d("SHS_Notification", "fire notification in " + delay_sec + " sec");
					
					Intent i = new Intent(GameActivityBaseCore.this, AlarmReceiver.class);
					i.setAction("com.shs." + message_type);
			        i.putExtra( "notification_text", notification_text );
			        i.putExtra( "notification_title", GameActivityBaseCore.this.getString( R_APP_NAME ) );
			        i.putExtra( "notification_type", message_type );
			        i.putExtra( "notification_sound_path", getNotificationSoundPath() );
			        // FLAG_UPDATE_CURRENT keeps the existing pending intent for this type but
			        // replaces its extras with the new text and sound path.
			        PendingIntent pendingIntent = PendingIntent.getBroadcast(GameActivityBaseCore.this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
					AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				    alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				           pendingIntent);

				} catch (Exception e) {
					throw new RuntimeException("fireNotification exception", e);
				}
			}
		});
	}
	
	/**
	 * Prefers the storage helper's current answer and falls back to the path stored in onCreate.
	 */
	public final String getGameExternalStorageDataPath()
	{
		return m_storage_helper != null ? m_storage_helper.getPathOnExternalStorage() :
			m_gameExternalStorageDataPath;
	}
	
	public final String getGameDataPath()
	{
		return m_gameDataPath;
	}
	
	public final String getWritablePath()
	{
		return m_gameWriteablePath;
	}

	public final String getAPKPath()
	{
		return m_gameAPKPath;
	}
	
	/**
	 * Work is dropped when no GL view exists yet; otherwise it runs on the GL thread in queue
	 * order.
	 */
	public void runOnGlSurface( final Runnable runnable )
	{
		if (m_glSurfaceView != null)
			m_glSurfaceView.queueEvent(runnable);
	}
	
	/**
	 * The 100 ms wait happens on the UI thread through postDelayed; the runnable is then queued on
	 * the GL thread, and it is dropped if no view exists at call time.
	 */
	public void runOnGlThreadUICritical( final Runnable runnable )
	{
		// wait 100 ms before queueing the runnable to the GL thread
		if (m_glSurfaceView != null)
			m_glSurfaceView.postDelayed(new Runnable() {
				public void run() {
					m_glSurfaceView.queueEvent(runnable);
				}
			}, 100);
	}
	
	/**
	 * The sleep runs in an AsyncTask; execute uses the shared serial executor on API 11 and above,
	 * so delayed tasks run one after another and their delays add up, e.g. two 500 ms calls made
	 * together finish at about 500 and 1000 ms. The view is reactivated before queueing.
	 */
	public void runOnGlThreadDelayed( final Runnable runnable, long delay_ms )
	{
		class DelayedExecutionTask extends AsyncTask<Runnable, Void, Void>
		{
			public DelayedExecutionTask( long delay_ms ){ this.millis = delay_ms; }
			@Override
			protected Void doInBackground(Runnable... args)
			{
			    try
				{
					Thread.sleep( millis );
				}
			    catch( InterruptedException e )
				{
					e.printStackTrace();
				}

			    // Only the first runnable passed to execute is used.
			    final Runnable run_vasya_run = args[ 0 ];
			    if( m_glSurfaceView != null )
				runOnUiThread(new Runnable() {
					@Override public void run() {
						if( m_glSurfaceView.isActivated() == false )
							m_glSurfaceView.setActivated( true );
						m_glSurfaceView.queueEvent(run_vasya_run);
					}
				});

			    return null;
			}
			
			private long millis = 0;
		}
		
		new DelayedExecutionTask( delay_ms ).execute( new Runnable[] { runnable } );
	}

	/**
	 * Runs on the loader thread after fillSoundsMap and before m_isReady2Init is set.
	 */
	protected abstract void preloadAllMusic();
	/**
	 * Needs R_APP_SOUNDS_PATH to hold a valid string id; with the default 0 the resource lookup
	 * throws.
	 */
	protected void fillSoundsMap()
	{
		fillSoundMap(getString(R_APP_SOUNDS_PATH));
	}
	
	/**
	 * Returns null, false or an empty buffer when no font renderer exists, which is only before
	 * onCreate creates it.
	 */
	public String[] enumSysFontNames()
	{
		if( m_fontRenderer != null )
			return m_fontRenderer.enumSysFontNames();
		return null;
	}
	
	public void initRenderTypeface(String typeface_name)
	{
		if( m_fontRenderer != null )
			m_fontRenderer.initTypeface(typeface_name);
	}
	
	public boolean canRenderSymbol(char symbol)
	{
		if( m_fontRenderer != null )
			return m_fontRenderer.hasSymbol(symbol);
		return false;
	}
	
	public ImageBuffer renderA8R8G8B8Text(String text, float size, int argb_color, boolean grayscale)
	{
		if( m_fontRenderer != null )
			return m_fontRenderer.renderA8R8G8B8Text( text, size, argb_color, grayscale );
		return ImageBuffer.empty();
	}

	protected final boolean leaderboardExists(String name)
	{
		return m_leaderboard_ids.containsKey( name );
	}

	protected final boolean achievementExists(String name)
	{
		return m_achievement_ids.containsKey( name );
	}

	/**
	 * Returns null for unknown names instead of letting the map return its own null.
	 */
	protected final String getLeaderboard(String name)
	{
		if( leaderboardExists(name) )
			return m_leaderboard_ids.get( name );
		return null;
	}
	
	protected final String getAchievement(String name)
	{
		if( achievementExists(name) )
			return m_achievement_ids.get( name );
		return null;
	}
	
	public void submitAchievement( String achievement_name, double achievement_progress )
	{
	}
	
	/**
	 * Ignores null data. Otherwise it starts an asynchronous POST with request id 1 on the UI
	 * thread, to the given URL or a built-in default when it is null or empty. Success reaches
	 * native code 500 ms later through runOnGlThreadDelayed; failure is queued on the GL thread at
	 * once with a null response.
	 */
	public void sendJsonPOSTRequest( final String request_data, final String url )
	{
		if( request_data == null )
			return ;
		
		Log.d("GameActivityBaseCore", ">>> " + request_data);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AsyncHttpPostJSONRequest(1, new AsyncHttpPostJSONRequest.Listener() {
					@Override
					public void onRequestSucceeded(int request_id, final String result) {
						Log.d("JSON", "AsyncHttpPostJSONRequest::Listener::onRequestSucceeded(" + request_id + ", " + result + ")");
						if( request_id == 1 )
						{
							Log.d("AsyncHttpPostJSONRequest::Listener::onRequestSucceeded", result);
							// The response is captured by the runnable, so native code receives it
							// after the delay even though this callback has already returned.
							runOnGlThreadDelayed(new Runnable() {
								@Override
								public void run() {
									GameActivityBaseCore.this.nativeOnJSONPostRequestCompleted(true, result);
								}
							}, 500);
						}
					}

					@Override
					public void onRequestFailed(int request_id) {
						if( request_id == 1 )
						{
							runOnGlSurface(new Runnable() {
								@Override
								public void run() {
									GameActivityBaseCore.this.nativeOnJSONPostRequestCompleted(false, null);
								}
							});
						}
					}
				}).execute( new String[] { url != null && !url.isEmpty() ? url : "http://backend.example/rest",
						request_data } );
			}
		});
	}
	
	/**
	 * #STATIC
	 */
	
	private static final int AI_DEVICE_NAME = 0;
	/**
	 * Kind ids accepted by getDeviceInfo; any other value returns Build.HOST.
	 */
	private static final int AI_MODEL_NAME = 1;
	private static final int AI_DEVICE_ID = 2;
	private static final int AI_OS_VERSION = 3;
	private static final int AI_SDK_VERSION = 4;

	// resource ids, assigned by the game
	public static int R_DEFAULT_2X = 0;
	/**
	 * Resource id slots that the game assigns; they stay 0 until then, and onCreate,
	 * performHeavyInit, fireNotification and fillSoundsMap look up strings through some of them.
	 */
	public static int R_ICON = 0;
	public static int R_NOTIFICATION_ICON = 0;
	public static int R_PROGRESS = 0;
	public static int R_APP_AD_FREE_VERSION = 0;
	public static int R_APP_BILLING_NOT_SUPPORTED_MESSAGE = 0;
	public static int R_APP_BILLING_NOT_SUPPORTED_TITLE = 0;
	public static int R_APP_DATA_PATH = 0;
	public static int R_APP_FLURRY_ID = 0;
	public static int R_APP_ADMOB_APP_ID = 0;
	public static int R_APP_GOOGLE_ADS_ID = 0;
	public static int R_APP_GOOGLE_ADS_INTERSTITIAL_ID = 0;
	public static int R_APP_NAME = 0;
	public static int R_APP_RESTORING_TRANSACTIONS = 0;
	public static int R_APP_SOUNDS_PATH = 0;
	public static int R_APP_CANNOT_CONNECT_TITLE = 0;
	public static int R_APP_CANNOT_CONNECT_MESSAGE = 0;
	public static int R_APP_LEARN_MORE = 0;
	public static int R_APP_HELP_URL = 0;
	public static int R_APP_POCKET_CHANGE_ID = 0;
	public static int R_APP_FACEBOOK_ID = 0;
	
	/**
	 * A result above 0 enables extraction in performHeavyInit, and onFileExtracted uses it as the
	 * progress denominator.
	 */
	private native int nativeGetAssetsFileNumber();

	/**
	 * Receives whether the screen was still on when the pause was queued.
	 */
	private native void nativePause(boolean is_screen_on);

	private native void nativeStop();

	private native void nativeYield();

	private native void nativeResume();

	private native void nativeDrawFrame();

	/**
	 * Called from onStart on the UI thread each time the activity starts, after onCreate has set
	 * the paths.
	 */
	private native void nativeInit(AssetManager assetManager,
			String gamePackageDataPath, String gameWriteablePath,
			String gameExternalStorageDataPath,
			String systemLocale, String packageNames, int maxSceenDimPixels);
	
	protected native boolean nativeIsExitButtonEnabled();

	/**
	 * Called once per loader completion, from drawFrame on the GL thread, with the scaled surface
	 * size.
	 */
	private native void nativeInitGL(int width, int height);

	private native void nativeAccelerated(float x, float y, float z);

	private native void nativeOrientationChanged(float orientation_x,
			float orientation_y, float orientation_z);

	/**
	 * Receives the masked action, the pointer id and coordinates already scaled into buffer
	 * pixels.
	 */
	protected native void nativeSendEvent(int type, int p, float x, float y);

	private native void nativeContextMenu();

	/**
	 * Called on the UI thread; true means native code consumed the back press.
	 */
	private native boolean nativeMenuBack();
	
	protected native boolean nativeAdsEnabled();
	protected native boolean nativeJavaBannerAdsEnabled();

 	public native void nativeOnSizeChanged(int new_width, int new_height);
 	
 	protected native boolean nativeShouldShowBannerCurrently();

	private native void nativeOnRequestPermissionsResult( int request_code, String permission, boolean granted );
	
	private native void nativeOnLowMemory();
	
	private native void nativeOnGameActivityDestroy();
	
	private native int nativeGetAssetsUnpackedSize();
	
	public native void nativeChartboostDidCompleteRewardedVideo(int reward);
	public native void nativeChartboostFailedRewardedVideo();
	
	public native void nativeSetChartboost( final String app_id, final String app_signature );
	
	protected native void nativeShowPermissionRequestExplanation( final String permission, final int request_code );
	
	/**
	 * Used for the no-internet toast texts, with the second argument as the fallback.
	 */
	public native String nativeGetGameConfigValueAsString(String property_name, String default_value);
	
	private native void nativeSleep(long time, boolean ignore_interrupts);
	protected native String[] nativeGetInAppProductsSKUs();
	protected native String[] nativeGetInAppSubscriptionsSKUs();
	private native void nativeOnPearlsLoadedSuccessfully(int totalPearls);
	private native void nativeOnPearlsSavedSuccessfully(int totalPearls);

	/**
	 * Message types whose alarms onResume cancels through cancelAllScheduledNotifications.
	 */
	protected native String[] nativeGetRegisteredNotificationTypes();
	
	protected native boolean nativeIsUserPlaying();

	protected native boolean nativeIsFree();
	protected native boolean nativeIsMusicEnabled();

	protected native boolean nativeIsInAppProductConsumable(String product_name);


	private native void nativeOnPurchaseStateChanged(String product_name, int state);
	
	public native void nativeOnJSONPostRequestCompleted(boolean success, String response);

	private native void nativeOnFailedToSavePearlsToServer();
	
	/**
	 * Returning true keeps frames drawn while paused and skips the native pause and resume pair.
	 */
	protected boolean inner_allow_rendering_on_pause() { return false; }
	/**
	 * Returning true leaves m_webView null, turning web-view calls on the default view into
	 * no-ops.
	 */
	protected boolean inner_disable_web_view() { return false; }
	protected boolean inner_disable_ad_banner() { return false; }
	protected boolean inner_disable_scoreloop() { return false; }
	
	public void savePearlsToServer( int total_pearls ) {}
	public void loadPearlsFromServer() {}
	
	public void showChartBoostVideoAd() { }
	public boolean isChartBoostVideoAdAvailable() { return false; }
	public void showChartBoostRewardedVideoAd() { }
	public boolean isChartBoostInterstitialAdAvailable() { return false; }
	public boolean isChartBoostRewardedVideoAdAvailable() { return false; }

	public void initChartboost() { }

	public void showHeyZapView( String heyzap_event ) {}

	/**
	 * Ignored until the game is ready. In portrait the accelerometer axes are remapped by display
	 * rotation before reaching native code; in landscape the raw values are passed. Both sensors
	 * feed the orientation computation from their latest readings.
	 */
	@Override public void onSensorChanged(SensorEvent event)
	{
		if (isReady())
		{
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
			{
				// Example: values (1, 2, 9.8) are sent unchanged at ROTATION_0 and as (-1, 2, 9.8)
				// at ROTATION_180.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				{
					int rotation = getWindowManager().getDefaultDisplay()
							.getRotation();
					if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
					{
						if (rotation == Surface.ROTATION_0)
						{
							nativeAccelerated(event.values[0], event.values[1],
									event.values[2]);
						}
						else
						{
							nativeAccelerated(-event.values[0], event.values[1],
									event.values[2]);
						}
					}
					else if (rotation == Surface.ROTATION_90)
					{
						// At ROTATION_90 x and y are swapped: (1, 2, 9.8) becomes (2, 1, 9.8).
						nativeAccelerated(event.values[1], event.values[0],
								event.values[2]);
					}
					else
					{
						// The remaining rotation swaps x and y and negates the new y: (1, 2, 9.8)
						// becomes (2, -1, 9.8).
						nativeAccelerated(event.values[1], -event.values[0],
								event.values[2]);
					}
				}
				else
				{
					nativeAccelerated(event.values[0], event.values[1],
							event.values[2]);
				}
			}
			else if( event.sensor.getType() == Sensor.TYPE_GAME_ROTATION_VECTOR )
			{
				Log.i("sensor_game_rotation", "(" + event.values.toString() + ")");
			}
			
			if( event.sensor.getType() == Sensor.TYPE_ACCELEROMETER ||
				event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD )
			{
				// keep the latest reading of each sensor; the orientation needs both
				if( event.sensor.getType() == Sensor.TYPE_ACCELEROMETER )
					m_accelerometer_data = event.values.clone();
				else
					m_magnetic_data = event.values.clone();
				// Orientation needs one reading from each sensor, so nothing is sent until both
				// have reported at least once.
				if ( m_accelerometer_data != null &&
					 m_magnetic_data != null )
				{
					// getRotationMatrix returns false when the readings cannot define a rotation,
					// for example in free fall, and then nothing is sent.
					if (SensorManager.getRotationMatrix(m_rotation_matrix, null, m_accelerometer_data, m_magnetic_data))
					{
						// Fills m_orientation with azimuth, pitch and roll in radians from the
						// rotation matrix.
						SensorManager.getOrientation(m_rotation_matrix, m_orientation );

						// first value corresponds to yaw - orientation_x
						// second value corresponds to pitch - orientation_y
						// third value corresponds to roll - orientation_z
						 nativeOrientationChanged(m_orientation[0], m_orientation[1], m_orientation[2]);
					}
				}
			}
		}
	}

	@Override public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
	
	/**
	 * Only onResume sets it back to true; screen-off events clear it through onScreenOff.
	 */
	public void setScreenOnState( boolean screen_on_state )
	{
		m_isScreenOn = screen_on_state;
	}

	/**
	 * The address is inserted as is, while subject and body are percent-encoded, e.g. "Hi there"
	 * becomes "Hi%20there".
	 */
	public static Intent newEmailIntent(Context context, String address, String subject, String body)
	{
		return new Intent(Intent.ACTION_SENDTO,
				Uri.parse("mailto:" + address + "?subject=" + Uri.encode(subject) +
					"&body=" + Uri.encode(body)));
	}

	/**
	 * Called once per unpacked file. The total is read from native code on the first call and
	 * clamped to at least 1 to avoid division by zero; e.g. the 13th of 50 files gives 26%. The
	 * percentage is clamped to 0..100 and applied only when the progress bar exists.
	 */
	@Override
	public void onFileExtracted()
	{
		if (m_assetsFileNumber == -1) m_assetsFileNumber = Math.max( 1, nativeGetAssetsFileNumber() );
		
		m_currentFileNumber++;
		int progress = Math.max( 0, Math.min( 100, (int)((float)m_currentFileNumber / m_assetsFileNumber * 100.f) ) );
		
		if (m_progressBar != null)
		{
			m_progressBar.setProgress(progress);
		}
		
	}
}
