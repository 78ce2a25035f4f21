/*
 * Extends the game activity with launch-intent routing, FCM token and notification handling,
 * Android backup requests and an optional hidden WebView. startGame captures the current intent's
 * extras and marks them for processing; onResume hands their keys to native code, and if native
 * declines, onSplashHidden tries again once the splash is gone. Two local broadcast receivers,
 * registered in onResume and unregistered in onPause, pass token updates and foreground
 * notifications to native code on the GL surface. Shared preferences record whether the activity
 * is running and in front, and the notification receiver reads the in-front flag to choose between
 * handling a message now and taking the launch path.
 */
package com.selnedor.game.ge;

import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.selnedor.game.GameActivity;
import com.selnedor.game.shared.PaperWebViewClient;

import io.fabric.sdk.android.Fabric;

import java.util.Set;

public abstract class GameEngineActivity
        extends
        GameActivity {

    private static final String TAG = "GameEngineActivity";

    /**
     * This is set when onResume's native call declines the launch data, so that onSplashHidden
     * retries it.
     */
    private boolean 							m_start_game_mode_on_splash_hidden	= false;
    /**
     * startGame sets this and onResume consumes it, so each captured intent is processed at most
     * once on resume.
     */
    private boolean 							m_call_native_start_trigger			= false;
    /**
     * This holds the extras of the last launch intent or foreground notification. getFCMData reads
     * from it, and its keys go to native code as a String array.
     */
    private Bundle 								m_fcm_msg_data 						= null;
    /**
     * This is true when the intent action was shs_action_handle_fcm, which selects
     * nativeTryToProcessFCM over nativeTryToProcessUri.
     */
    private boolean 							m_is_fcm_data 						= false;
    private String 			 					m_fcm_regID;
    private BroadcastReceiver 					m_fcm_registration_broadcast_receiver = null;
    private BroadcastReceiver 					m_fcm_notification_broadcast_receiver = null;
    protected WebView                           m_paperWebView                      = null;

    /*-------------------------------------------------------
     *
     * Backup Manager
     *
	 *-------------------------------------------------------*/
    private BackupManager                       m_backupManager                     = null;
    /**
     * Both stay null unless the backup resource exists, in which case the two request methods do
     * nothing.
     */
    private RestoreObserver                     m_backupRestoreObserver             = null;

    //----------------------------------------------------------------------------------------------------------
    public void requestBackupCommit(){
        if(m_backupManager!=null){
            // Marks the app's data as changed so the system schedules a backup.
            m_backupManager.dataChanged();
        }
    }

    //----------------------------------------------------------------------------------------------------------
    public void requestBackupRestore(){
        if(m_backupManager!=null){
            m_backupManager.requestRestore(m_backupRestoreObserver);
        }
    }

    //----------------------------------------------------------------------------------------------------------
    protected void onNewIntent(Intent sourceIntent){
        super.onNewIntent(sourceIntent);
        // setIntent is needed so that getIntent() in startGame sees this intent rather than the
        // one that first launched the activity. The onResume that follows then processes it.
        setIntent(sourceIntent);
        startGame();
    }

    //-------------------------------------------------------
    private void startGame(){
        // This only records state; nothing reaches native code here. For example, an intent with
        // action shs_action_handle_fcm and extras {a, b} sets m_is_fcm_data true, and the next
        // onResume calls nativeTryToProcessFCM with keys [a, b]; any other or null action sends
        // the keys to nativeTryToProcessUri instead. Without extras the data is null and onResume
        // takes the normal-mode branch.
        m_call_native_start_trigger = true;
        m_fcm_msg_data = getIntent().getExtras();
        String action = getIntent().getAction();
        m_is_fcm_data = (action != null && action.compareTo( "shs_action_handle_fcm" ) == 0);
    }

    //----------------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics(), new Answers());

        Log.d(TAG, "onCreate("+(savedInstanceState!=null?savedInstanceState.toString():"null")+")");

// BACKUP MANAGER
        if( getResources().getIdentifier( "APP_PREFIX_FOR_SAVE_FILES", "string", getPackageName() ) != 0 ) { // only if backups are enabled
            // getIdentifier returns 0 when the APP_PREFIX_FOR_SAVE_FILES string is absent, and
            // then no backup manager is created.
            m_backupManager = new BackupManager(this);
            m_backupRestoreObserver = new RestoreObserver() {
                final public void restoreStarting(int numberOfPackages) {
                    super.restoreStarting(numberOfPackages);
                    Log.d("RestoreObserver","restoreStarting("+numberOfPackages+")");
                }
                final public void onUpdate(int nextRestorePackage, String packageName) {
                    super.onUpdate(nextRestorePackage, packageName);
                    Log.d("RestoreObserver","onUpdate("+nextRestorePackage+","+packageName+")");
                }
                final public void restoreFinished(final int error) {
                    super.restoreFinished(error);
                    Log.d("RestoreObserver","restoreFinished("+error+")");

                    // The result is forwarded through runOnGlSurface like the other native calls;
                    // error 0 maps to success true.
                    runOnGlSurface(new Runnable(){
                        final public void run(){
                            nativeOnBackupRestoreFinished(error==0);
                        }
                    });
                }
            };
        }

// FCM
        if( m_fcm_registration_broadcast_receiver == null ) {
            m_fcm_registration_broadcast_receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

				    /* use extras */
                    final Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        // A failed registration still reaches native code with registered false,
                        // but m_fcm_regID keeps its old value. Nothing is forwarded while
                        // isReady() is false; onSplashHidden later resends any token stored under
                        // fcm_registration_token.
                        final boolean registration_succeeded = bundle.getBoolean( "fcm_registration_result", false );
                        final String  registration_token     = bundle.getString( "fcm_registration_token" );

                        if( registration_succeeded ) {
                            m_fcm_regID = registration_token;
                        }

                        if( isReady() ) {
                            runOnGlSurface( new Runnable() {
                                public void run() {
                                    nativeOnTokenRefresh( registration_succeeded, registration_token );
                                }
                            } );
                        }
                    }
                }
            };
        }

        if( m_fcm_notification_broadcast_receiver == null ) {
            m_fcm_notification_broadcast_receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {


                    // The shared preference wins, and the inherited appInFront value is used only
                    // when it has never been written; onResume writes true and onPause writes
                    // false.
                    boolean app_in_front = PreferenceManager.getDefaultSharedPreferences( GameEngineActivity.this ).getBoolean( "gec_app_in_front", appInFront );

                    if( app_in_front ) {

                    // inside application, handle here

                        final Bundle fcm_msg_data = intent.getExtras();
                        // The extras are stored so getFCMData can read the message values while
                        // native code processes the keys with app_in_front true.
                        m_fcm_msg_data = fcm_msg_data;
                        if (fcm_msg_data != null) {
                            runOnGlSurface(new Runnable() {
                                public void run() {
                                    nativeTryToProcessFCM( toStringArray( fcm_msg_data.keySet() ), true );
                                }
                            });
                        }

                    }
                    else {

                    // outside application, so start the game with this intent:

                        setIntent(intent);
                        // This intent's action is fcm_notification_intent_filter, the action its
                        // filter matched, not shs_action_handle_fcm. startGame therefore sets
                        // m_is_fcm_data false, and the next onResume passes the keys to
                        // nativeTryToProcessUri.
                        startGame();
                    }
                }
            };
        }

        // mark that our instance is running
        PreferenceManager
                .getDefaultSharedPreferences(this)
                .edit()
                .putBoolean("gec_app_is_running", true)
                .apply();

        // web view
        if( !inner_disable_web_view() ) {
            try {
                // The view is created hidden and full screen on top of the content. If creation
                // throws, m_paperWebView stays null and the show, hide, load and script methods
                // skip their work.
                m_paperWebView = new WebView(this);
                // -1 equals View.NO_ID, so the view has no id.
                m_paperWebView.setId(-1);
                m_paperWebView.getSettings().setJavaScriptEnabled( true );
                m_paperWebView.setWebViewClient( createPaperWebClient() );
                m_paperWebView.setVisibility( View.GONE );
                addContentView( m_paperWebView, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
            } catch (Exception e) {
                m_paperWebView = null;
                Log.e(TAG, e.getLocalizedMessage(), e);
            }
        }

        // The launch intent is captured last, after the receivers and the web view exist, and the
        // onResume that follows onCreate processes it.
        startGame();
    }

    //-------------------------------------------------------
    // to override!
    protected PaperWebViewClient createPaperWebClient()
    {
        // Subclasses override this to supply their own client; onCreate calls it once.
        return new PaperWebViewClient( this );
    }

    //----------------------------------------------------------------------------------------------------------
    @Override
    protected void onSplashHidden(){
        super.onSplashHidden();

        // send firebase token, if it was acquired in the past!

        String fcm_reg_token = PreferenceManager.getDefaultSharedPreferences( this ).getString( "fcm_registration_token", "" );

        // The empty default means no stored token, so nothing is sent. Otherwise the stored token
        // is forwarded as a successful registration and becomes m_fcm_regID.
        if( !fcm_reg_token.isEmpty() ) {
            m_fcm_regID = fcm_reg_token;

            runOnGlSurface( new Runnable() {
                public void run() {
                    nativeOnTokenRefresh( true, fcm_reg_token );
                }
            } );
        }

        // if a start game mode was requested, do it now:

        if( m_start_game_mode_on_splash_hidden ) {

            // The flag is cleared first so this retry happens only once. Unlike in onResume, the
            // native call is posted to the GL surface and its result is ignored.
            m_start_game_mode_on_splash_hidden = false;

            if( m_fcm_msg_data != null ) {

                Log.i(TAG, m_fcm_msg_data.toString());

                runOnGlSurface( new Runnable() {
                    public void run() {
                        if( m_is_fcm_data ) {
                            nativeTryToProcessFCM( toStringArray(m_fcm_msg_data.keySet()), false);
                        }
                        else {
                            nativeTryToProcessUri( toStringArray(m_fcm_msg_data.keySet()) );
                        }
                    }
                } );
            }

        }
    }

    //----------------------------------------------------------------------------------------------------------
    @Override
    protected void onDestroy(){

        // This clears the running flag that onCreate set to true.
        PreferenceManager.getDefaultSharedPreferences( this )
                .edit()
                .putBoolean("gec_app_is_running", false )
                .apply();

        if (m_paperWebView != null) {
            // Child views are removed before destroy() releases the WebView, and the field is set
            // to null so later paper calls skip it.
            m_paperWebView.removeAllViews();
            m_paperWebView.destroy();
            m_paperWebView = null;
        }

        super.onDestroy();
    }

    //-------------------------------------------------------
    @Override
    protected void onStart(){
        super.onStart();
    }

    //----------------------------------------------------------------------------------------------------------
    @Override
    protected void onStop() {
        super.onStop();
    }

    //----------------------------------------------------------------------------------------------------------
    @Override
    protected void onPause(){

        // Both receivers are unregistered on every pause, so broadcasts sent while paused are not
        // delivered here; onResume registers them again.
        if( m_fcm_registration_broadcast_receiver != null ) {
            LocalBroadcastManager.getInstance( this )
                    .unregisterReceiver( m_fcm_registration_broadcast_receiver );
        }

        if( m_fcm_notification_broadcast_receiver != null ) {
            LocalBroadcastManager.getInstance( this )
                    .unregisterReceiver( m_fcm_notification_broadcast_receiver );
        }

        // The flag is written false before super.onPause, and the notification receiver reads it.
        PreferenceManager.getDefaultSharedPreferences( this )
                .edit()
                .putBoolean("gec_app_in_front", false )
                .apply();

        if (m_paperWebView != null) {
            // WebView.onPause and onResume exist only from Honeycomb (API 11), hence the version
            // checks.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                m_paperWebView.onPause();
            }
        }

        super.onPause();
    }

    //----------------------------------------------------------------------------------------------------------
    @Override
    protected void onResume(){
        super.onResume();

        if (m_paperWebView != null) {
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                m_paperWebView.onResume();
            }
        }

        // we are in front again

        PreferenceManager.getDefaultSharedPreferences( this )
                .edit()
                .putBoolean("gec_app_in_front", true )
                .apply();

        // start receiving tokens again in the main thread

        if( m_fcm_registration_broadcast_receiver != null ) {
            // The receivers are registered after the in-front flag is set to true, so a
            // notification delivered from here on is handled in place.
            LocalBroadcastManager.getInstance( this )
                    .registerReceiver(m_fcm_registration_broadcast_receiver, new IntentFilter( "fcm_registration_complete" ) );
        }

        if( m_fcm_notification_broadcast_receiver != null ) {
            LocalBroadcastManager.getInstance( this )
                    .registerReceiver(m_fcm_notification_broadcast_receiver, new IntentFilter( "fcm_notification_intent_filter" ) );
        }

        // if a start game mode was received, trigger it now:

        m_start_game_mode_on_splash_hidden = false;

        // Launch data is processed only when startGame has run since the last resume; data kept
        // from an earlier intent, with the trigger already cleared, does nothing. The native call
        // runs here on the UI thread, and its boolean decides whether the splash retry happens.
        if( m_fcm_msg_data != null ) {

            if( m_call_native_start_trigger ) {

                m_call_native_start_trigger = false;

                Log.i(TAG, m_fcm_msg_data.toString());

                boolean success = (m_is_fcm_data ?
                        nativeTryToProcessFCM(toStringArray( m_fcm_msg_data.keySet()), false)
                        : nativeTryToProcessUri( toStringArray( m_fcm_msg_data.keySet() ) )
                );

                // if this workd, then the game will now switch to another mode, like the notification,
                // but if this does NOT work, then the application will load and show anyways!

                if( !success ) {
                    // A false result means native code did not act on the data, so onSplashHidden
                    // posts the same keys again.
                    m_start_game_mode_on_splash_hidden = true; /* so show the app */
                }

            }

        }
        else {
            // With no launch data, the trigger is cleared and a normal start is logged.
            m_call_native_start_trigger = false;
            Log.i(TAG, "start in normal game mode");
            logAnalyticsEvent("GameEngineActivity::onResume - normal mode");
        }
    } //!onResume

    //----------------------------------------------------------------------------------------------------------
    protected void showPaperWebView(final String url){

        if (m_paperWebView != null) {
            // The call is posted to the WebView's own queue, so openHTMLFile runs on the UI thread
            // whatever thread calls this; finish_on_error is false.
            m_paperWebView.post( new Runnable(){
                public void run(){
                    openHTMLFile( m_paperWebView, url, false );
                }
            });
        }

    }

    //----------------------------------------------------------------------------------------------------------
    protected boolean isPaperWebViewShown(){
        // The field is passed as it is, which may be null.
        return isWebViewShown( m_paperWebView );
    }

    //----------------------------------------------------------------------------------------------------------
    protected void hidePaperWebView(){

        if (m_paperWebView != null) {
            m_paperWebView.post( new Runnable(){
                public void run(){
                    // This uses the same UI-thread posting as showPaperWebView.
                    exitWebView( m_paperWebView );
                }
            });
        }
    }

    //----------------------------------------------------------------------------------------------------------
    protected void runJavascriptInPaperWebView(final String script){
        if (m_paperWebView != null) {
            m_paperWebView.post( new Runnable() { public void run() {

                // evaluateJavascript exists from KitKat (API 19); older versions run the script by
                // loading it as a javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    m_paperWebView.evaluateJavascript(script, null);
                } else {
                    m_paperWebView.loadUrl("javascript:" + script);
                }

            }});
        }
    }

    //----------------------------------------------------------------------------------------------------------
    public void loadInsidePaperWebView(final String url, final String html_data){
        if (m_paperWebView != null) {
            // Unlike show and hide, this is not posted, so it runs on the caller's thread; note
            // the argument order, html_data before url.
            loadInsideWebView( m_paperWebView, html_data, url );
        }
    }

    //----------------------------------------------------------------------------------------------------------
    public void openURLInPaperWebView(final String url, boolean finish_on_error) {
        if (m_paperWebView != null) {
            // This also runs on the caller's thread, and finish_on_error is passed through
            // unchanged.
            openHTMLFile( m_paperWebView, url, finish_on_error );
        }
    }

    //----------------------------------------------------------------------------------------------------------
    private String[] toStringArray(Set<String> s){

        // convert the set to an array
        // Passing a sized array lets toArray fill it without a second allocation.
        return s.toArray(new String[s.size()]);
    }

    //-------------------------------------------------------
    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    //----------------------------------------------------------------------------------------------------------
    public String getFCMData( String key ){
        // Reads a value from the last captured extras, the same bundle whose keys were sent to
        // native code.
        return m_fcm_msg_data.getString( key );
    }

    //----------------------------------------------------------------------------------------------------------
    // external methods (native code):

    public native void nativeOnTokenRefresh( boolean registered, String fcm_regID );
    /**
     * These return true when native code acted on the data; onResume uses a false result to
     * schedule the splash retry.
     */
    public native boolean nativeTryToProcessFCM( String[] keys, boolean app_in_front );
    public native boolean nativeTryToProcessUri(String[] keys);

    //----------------------------------------------------------------------------------------------------------
    private native void nativeOnBackupRestoreFinished(boolean success);

}
