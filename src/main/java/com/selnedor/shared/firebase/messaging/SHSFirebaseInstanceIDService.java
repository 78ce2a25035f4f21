package com.selnedor.shared.firebase.messaging;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Receives token refreshes, saves the newest token to default shared preferences and tells
 * in-process listeners through a local broadcast.
 */
public class SHSFirebaseInstanceIDService extends FirebaseInstanceIdService {
  static final String TAG = "SHSFirebaseIIdSrvc";

  /**
   * Called if InstanceID token is updated. Note that this is also called when the InstanceID token
   * is initially generated so this is where the token is retrieved.
   */
  @Override
  public void onTokenRefresh() {
    // Get updated InstanceID token.
    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
    Log.d(TAG, "Refreshed token: " + refreshedToken);

    // Runs on the first token too, so listeners must handle a repeated broadcast carrying the same
    // token.
    sendRegistrationToServer(refreshedToken);
  }
  /**
   * Stores the token in the default shared preferences and announces the result
   * with a local broadcast.
   *
   * @param token The new token.
   */
  private void sendRegistrationToServer(String token) {
    // Store the value of the token for all to use.
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
    editor.putString(SHSFCMConstants.REGISTRATION_TOKEN_KEY, token);
    // apply() writes asynchronously; a reader right after the broadcast may still see the
    // in-memory value, which is already updated.
    editor.apply();

    Intent registrationComplete = new Intent(SHSFCMConstants.REGISTRATION_COMPLETE);
    // The result flag is true for any non-empty token; a null token would throw here before
    // anything is broadcast.
    registrationComplete.putExtra(SHSFCMConstants.REGISTRATION_RESULT_KEY, !token.isEmpty());
    registrationComplete.putExtra(SHSFCMConstants.REGISTRATION_TOKEN_KEY, token);
    LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
  }
}
