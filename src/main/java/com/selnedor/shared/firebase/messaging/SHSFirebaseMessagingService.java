package com.selnedor.shared.firebase.messaging;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.selnedor.shared.R;

import java.util.Map;
import java.util.Random;

/**
 * Routes each incoming message either to a local broadcast, when the app reports itself in front,
 * or to a system notification otherwise.
 */
public class SHSFirebaseMessagingService extends FirebaseMessagingService {
  private static final String TAG = "SHSFirebaseMsgSrvc";
  private static final int NOTIFICATION_ID = 101;

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    Log.d(TAG, "From: " + remoteMessage.getFrom());

    // Check for data payload.
    Map<String, String> extra_data = SHSFCMParser.parse(remoteMessage.getData().get("data"));
    // Check if message contains a notification payload.
    RemoteMessage.Notification message_notification = remoteMessage.getNotification();

    // Now log or report whatever was in the message.
    Log.d(TAG, "onMessageReceived: " + (extra_data != null ? extra_data.toString() : ("no extra data" + ((message_notification != null) ? (" [notification]: " + message_notification.toString()) : ("no notification content")))));

    // Check if app is in front of the user or not.
    if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("gec_app_in_front", false)) {
      // Don't make a User Notification if the app is the front; instead send a Local Broadcast that can be handled locally, within the App's Activities.
      Intent notification_intent = new Intent(SHSFCMConstants.INTENT_FILTER_FCM_NOTIFICATION);
      // Only the parsed "data" entries travel with the broadcast; the notification title and body
      // are not included.
      putExtraData(notification_intent, extra_data);
      LocalBroadcastManager.getInstance(this).sendBroadcast(notification_intent);
    } else {
      sendNotification(remoteMessage);
    }
  }

  /**
   * Copies each parsed entry as a string extra; a null intent, a null map or an empty map adds
   * nothing.
   */
  private void putExtraData(Intent intent, Map<String, String> extra_data) {
    if (intent != null && extra_data != null && !extra_data.isEmpty()) {
      for (Map.Entry<String, String> entry : extra_data.entrySet()) {
        intent.putExtra(entry.getKey(), entry.getValue());
      }
    }
  }

  /**
   * Create and show a simple notification containing the received FCM message.
   */
  private void sendNotification(RemoteMessage message) {
    if (message == null) {
      Log.e(TAG, "SendNotification: Message parameter is null!");
      return;
    }
    // Start the app as the callback
    Intent callback = getPackageManager().getLaunchIntentForPackage(getPackageName());
    // The custom action lets the launched activity tell a notification tap apart from a normal
    // launch.
    callback.setAction("shs_action_handle_fcm");
    callback.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

    // Pass on the data in the message as well.
    putExtraData(callback, SHSFCMParser.parse(message.getData().get("data")));

    // A random request code keeps each tap intent distinct, so FLAG_UPDATE_CURRENT does not
    // overwrite the extras of an earlier notification's intent.
    PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(), callback, PendingIntent.FLAG_UPDATE_CURRENT);

    RemoteMessage.Notification message_notification = message.getNotification();
    // Default to the raw text if the notification payload is null.
    String notification_title = ((message_notification != null) ? message_notification.getTitle() : message.getData().get("custom_notification.title"));
    String notification_body = ((message_notification != null) ? message_notification.getBody() : message.getData().get("custom_notification.body"));

    Uri notification_sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    NotificationCompat.Builder notification_builder = new NotificationCompat.Builder(this)
        .setSmallIcon(R.drawable.notification_icon)
        .setContentTitle(notification_title)
        .setContentText(notification_body)
        .setAutoCancel(true)
        .setSound(notification_sound)
        .setContentIntent(pendingIntent);

    // An app-level notification_icon drawable, when present, replaces the library icon set above.
    int icon_notification_id = getResources().getIdentifier("notification_icon", "drawable", getPackageName());
    if (icon_notification_id != 0) {
      notification_builder.setSmallIcon(icon_notification_id);
    }
    // An app_name string, when present, replaces the message title.
    int str_app_name_id = getResources().getIdentifier("app_name", "string", getPackageName());
    if (str_app_name_id != 0) {
      notification_builder.setContentTitle(getString(str_app_name_id));
    }

    NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    // A fixed id means each new notification replaces the previous one instead of stacking.
    notificationManager.notify(NOTIFICATION_ID, notification_builder.build());
  }
}
