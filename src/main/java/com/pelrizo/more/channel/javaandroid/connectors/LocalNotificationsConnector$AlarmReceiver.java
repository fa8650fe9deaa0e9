/*
 * Handles alarm broadcasts whose extras carry tag, operation, title, badge and message. The tag's
 * hash serves as both the notification ID and the PendingIntent request code. "create" builds and
 * posts a notification whose tap opens MOREActivity. "delete" removes the notification with that
 * ID and cancels a matching activity PendingIntent and any alarm set with it. Other operations do
 * nothing.
 */
package com.pelrizo.more.channel.javaandroid.connectors;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.pelrizo.more.channel.javaandroid.ColorIds;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.ResourceIds;
import com.pelrizo.more.channel.javaandroid.presentation.control.MOREActivity;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.presentation.ResourceManager;

/**
 * AlarmReceiver is a BroadcastReceiver that receives the broadcast onAlarm created to execute the user definitions from the notification,
 * when the time arrives show a message to the user, else cancel the current notification.
 */
public class LocalNotificationsConnector$AlarmReceiver extends BroadcastReceiver {

	/**
	 * A null or empty title falls back to the app name. Title, message and badge all pass through
	 * ResourceManager.resolveKey.
	 */
	private NotificationCompat.Builder buildNotification(Context context, String title, String message, String badge) {
		if(StringUtils.isNullOrEmpty(title)) title = context.getString(ResourceIds.app_name);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setAutoCancel(true);
		// This value is replaced by the later setDefaults call.
		mBuilder.setDefaults(Notification.DEFAULT_ALL);
		mBuilder.setSmallIcon(DrawableIds.icon_notification);
		mBuilder.setTicker(ResourceManager.resolveKey(title));
		mBuilder.setContentTitle(ResourceManager.resolveKey(title));
		mBuilder.setContentText(ResourceManager.resolveKey(message));
		// When a raw resource named notification_sound exists, it is set as the sound and
		// DEFAULT_SOUND is left out so the default sound does not replace it. getIdentifier
		// returns 0 when the resource is missing, and then the flags include DEFAULT_SOUND.
		int flag = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
		int soundResourceId = context.getResources().getIdentifier("notification_sound", "raw", context.getPackageName());
		if(soundResourceId != 0) {
			mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + "notification_sound"));
		} else flag = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
		mBuilder.setDefaults(flag);
		// The badge becomes the content info only when it is non-empty.
		if(!StringUtils.isNullOrEmpty(badge)) mBuilder.setContentInfo(ResourceManager.resolveKey(badge));
		//We set a color for the message just on api level 21+
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
			mBuilder.setColor(context.getResources().getColor(ColorIds.splash_screen_background_start));
		return mBuilder;
	}

	/**
	 * Extracts notification data from the intent extras and show a message.
	 * @param context - the calling context.
	 * @param intent - the intent that triggered this broadcast.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		String tag = bundle.getString("tag"), operation = bundle.getString("operation"), title = bundle.getString("title"), badge = bundle.getString("badge"), message = bundle.getString("message");
		// Computed the same way as in LocalNotificationsConnector, so one tag always maps to one
		// notification ID.
		int hashId = LocalNotificationsConnector.hashId(tag);
		if("create".equals(operation)) {
			Intent appIntent = new Intent(context, MOREActivity.class);
			appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// With FLAG_UPDATE_CURRENT and the tag hash as request code, a later notification for
			// the same tag reuses this PendingIntent.
			PendingIntent appPendingIntent = PendingIntent.getActivity(context, hashId, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder mBuilder = buildNotification(context, title, message, badge);
			mBuilder.setContentIntent(appPendingIntent);
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(hashId, mBuilder.build());
		} else if("delete".equals(operation)) {
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(hashId);
			Intent appIntent = new Intent(context, com.pelrizo.more.channel.javaandroid.presentation.control.MOREActivity.class);
			// Built with the same request code and target activity as in the create branch before
			// it is cancelled.
			PendingIntent appPendingIntent = PendingIntent.getActivity(context, hashId, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			if (appPendingIntent != null) {
				AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(appPendingIntent);
				appPendingIntent.cancel();
			}
		}
	}
}
