package com.selnedor.shared.firebase.messaging;

/**
 * Keys and actions shared by the FCM services and the app; the broadcast actions are only
 * delivered through the local broadcast manager, so receivers must register there rather than with
 * a Context.
 */
public final class SHSFCMConstants {
  // LocalBroadcast that provides the outcome of the attempt to register with Firebase Cloud Messaging.
  public static final String REGISTRATION_COMPLETE = "fcm_registration_complete";
  // The boolean extra that is sent with the REGISTRATION_COMPLETE broadcast, indicating if the token is available or not.
  public static final String REGISTRATION_RESULT_KEY = "fcm_registration_result";

  // The registration token that the SHSFirebaseInstanceIDService generates from Firebase.
  public static final String REGISTRATION_TOKEN_KEY = "fcm_registration_token";

  // Flag for whether the client has sent the registration token to the server.
  public static final String SENT_TOKEN_TO_SERVER = "fcm_registration_token_sent_to_server";

  // A IntentFilter to handle incoming notifications as a local broadcast.
  // Use this instead of User Notifications when the app is already in the foreground.
  public static final String INTENT_FILTER_FCM_NOTIFICATION = "fcm_notification_intent_filter";
}
