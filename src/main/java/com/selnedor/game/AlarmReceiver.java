package com.selnedor.game;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import java.io.File;

/**
 * Posts the local notification scheduled by GameActivityBaseCore.fireNotification. Tapping it
 * opens the app's launch activity.
 */
public class AlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String title = intent.getStringExtra("notification_title");
		final String text = intent.getStringExtra("notification_text");
		final String type = intent.getStringExtra("notification_type");
		final String sound_path = intent.getStringExtra("notification_sound_path");

		// Each type gets its own id, so notifications of different types stack while a newer one of
		// the same type replaces the older.
		final int notification_id = (type == null ? 0 : type.hashCode());

		// This is null when the package has no launch activity, and the notification then opens
		// nothing when tapped.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The request code is the notification id, so each type keeps its own PendingIntent.
		// FLAG_UPDATE_CURRENT puts the latest launch extras into it.
		PendingIntent pending_intent = (launch == null ? null :
				PendingIntent.getActivity(context, notification_id, launch, PendingIntent.FLAG_UPDATE_CURRENT));

		// An empty sound path means the system's default notification sound.
		Uri sound = (sound_path == null || sound_path.isEmpty())
				? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
				: Uri.fromFile(new File(sound_path));

		// 0 means the build ships no drawable called notification_icon, so the app icon is used
		// instead.
		int icon_id = context.getResources().getIdentifier("notification_icon", "drawable", context.getPackageName());
		if (icon_id == 0)
			icon_id = context.getApplicationInfo().icon;

		NotificationCompat.Builder notification_builder = new NotificationCompat.Builder(context)
				.setSmallIcon(icon_id)
				.setContentTitle(title)
				.setContentText(text)
				.setAutoCancel(true)
				.setSound(sound)
				.setContentIntent(pending_intent);

		NotificationManager notification_manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notification_manager.notify(notification_id, notification_builder.build());
	}
}
