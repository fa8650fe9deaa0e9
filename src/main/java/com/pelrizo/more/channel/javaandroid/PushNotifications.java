package com.pelrizo.more.channel.javaandroid;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.events.MainKernel;
import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.channel.javaandroid.fieldviews.MainAndroid;
import com.pelrizo.more.channel.javaandroid.gcm.GCMRegistrationIntentService;
import com.pelrizo.more.channel.javaandroid.presentation.control.MOREActivity;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.presentation.ResourceManager;
import com.pelrizo.more.util.java.serialization.Deserializer;

import java.util.Enumeration;
import java.util.Locale;

/**
 * Static holder for push state and the entry points that register the device, show incoming pushes
 * and post the optional group summary.
 */
public class PushNotifications {

	/**
	 * Shared by every push notification and by the summary, so the system can bundle them under
	 * one group.
	 */
	private static final String GROUP_KEY = "group_notification";
	/**
	 * Used with GROUP_KEY as the summary's tag and id, and left out when counting active
	 * notifications.
	 */
	private static final int SUMMARY_ID = -1000;
	/**
	 * Held in memory only; null or empty means not registered.
	 */
	private static String registrationToken;

	public static String getRegistrationToken() {

		return registrationToken;

	}

	public static void startRegistrationService() {

		ChannelApplication myApp = ChannelApplication.getInstance();

		// When Play Services does not report SUCCESS, nothing is started and no error is raised.
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(myApp) == ConnectionResult.SUCCESS) {
			Intent intent = new Intent(myApp, GCMRegistrationIntentService.class);
			myApp.startService(intent);
		}
	}

	public static void stopRegistrationService() {

		ChannelApplication myApp = ChannelApplication.getInstance();

		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(myApp) == ConnectionResult.SUCCESS) {

			Intent intent = new Intent(myApp, GCMRegistrationIntentService.class);
			myApp.stopService(intent);

			// Only reached when Play Services is available; sends the unregister request and
			// clears the token.
			unregister();
		}
	}

	/**
	 * Checks whether this device is registered for push notifications.
	 *
	 * @return True if this device is registered for push notifications.
	 */
	public static boolean isRegistered() {
		return !StringUtils.isEmpty(PushNotifications.getRegistrationToken());
	}

	/**
	 * Method that handles showing the push notification content.
	 *
	 * @param message The push notification.
	 * @param notification The notification's content.
	 * @param context The context.
	 */
	public static void showNotification(final String message, final Bundle notification, final Context context) {

		// Get the notification's content.
		String content = notification.getString("content");

		Dictionary2 extras = null;
		if (!StringUtils.isEmpty(content)) {
			// Extras exist only when "content" is non-empty, and the deserialized value must be a
			// Dictionary2 or the cast throws.
			extras = (Dictionary2) Deserializer.deserialize(content);
		}

		// Whether the notification carries its own action buttons.
		boolean showActions = false;

		// Get the current instance of this application.
		ChannelApplication app = ChannelApplication.getInstance();
		// Get the current Main instance.
		MainAndroid channel = (MainAndroid) app.getChannelInstance();
		// Check if the application is in foreground.
		boolean isForeground = app != null && channel != null && channel.getActivity() != null && !channel.paused;
		// Gather the actions' information.
		String action0 = null;
		String action0Name = null;
		String action0Layout = null;
		String action1 = null;
		String action1Name = null;
		String action1Layout = null;
		if (extras != null) {
			action0 = (String) extras.get("action.0");
			action0Name = (String) extras.get("action.0.name");
			action0Layout = (String) extras.get("action.0.layout");
			action1 = (String) extras.get("action.1");
			action1Name = (String) extras.get("action.1.name");
			action1Layout = (String) extras.get("action.1.layout");

			// Remove the special keys from the extras.
			String[] keys = { "action.0", "action.0.name", "action.0.layout", "action.1", "action.1.name", "action.1.layout" };
			// The action keys are removed so the entries that remain are forwarded as plain extras
			// to the intents or the dialog.
			for (String key : keys) {
				extras.remove(key);
			}
		}

		// Check if we're in the foreground.
		if (isForeground && channel.getMainForm() != null) {
			// In the foreground, a push without action.0 is shown as plain alert text; otherwise a
			// two-button confirm dialog is shown.
			if (extras == null || StringUtils.isEmpty(action0)) {
				// Simply show a prompt window.
				channel.showErrorText(notification.getString("alert"));
			} else {
				// Prepare the buttons' text.
				String positive = ResourceManager.resolveKey("Open");
				// Button labels default to the localized "Open" and "Close" unless the push names
				// them.
				if (!StringUtils.isEmpty(action0Name)) {
					positive = action0Name;
				}
				String negative = ResourceManager.resolveKey("Close");
				if (!StringUtils.isEmpty(action1Name)) {
					negative = action1Name;
				}

				// Show a confirm dialog.
				channel.getActivity().runOnUiThread(
						new PushAlertTask(channel, notification, positive, negative, action0, action0Layout, action1, action1Layout, extras));
			}
		} else {
			// Create an intent.
			Intent intent = new Intent(context, MOREActivity.class);
			// Add the following intent flags to ensure that the existing task is brought to the top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Set up a notification sound.
			Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			// Create a notification builder.
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
			// Set the notification icon.
			mBuilder.setSmallIcon(DrawableIds.icon_notification);
			// Set the notification title.
			mBuilder.setContentTitle(context.getString(ResourceIds.app_name));
			// Set the notification content.
			mBuilder.setContentText(notification.getString("alert"));
			// Dismiss the notification when it is tapped.
			mBuilder.setAutoCancel(true);
			// Set the notification sound.
			mBuilder.setSound(soundUri);

			mBuilder.setGroup(GROUP_KEY);

			// Set the unique notification id.
			final int notificationId = (int) System.currentTimeMillis();

			// Check if background actions have been set.
			if (extras != null) {
				// Create the actions' intents.
				Intent anotherIntent = null;
				Intent yetAnotherIntent = null;
				// With a name, action.0 becomes its own button; without a name it is attached to
				// the tap intent instead. action.1 is only read when action.0 is set, and needs
				// both an action and a name.
				if (!StringUtils.isEmpty(action0)) {
					if (!StringUtils.isEmpty(action0Name)) {
						anotherIntent = new Intent(context, MOREActivity.class);
						anotherIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						anotherIntent.putExtra("notification.action", action0);
						anotherIntent.putExtra("notification.id", notificationId);
						anotherIntent.putExtra("action.layout", action0Layout);

						// PendingIntent matching ignores extras, so the button request codes are
						// derived from the notification id to keep each push's buttons separate.
						anotherIntent.setAction(action0);

						showActions = true;
					} else {
						// Just add the action.
						intent.putExtra("notification.action", action0);
						intent.putExtra("notification.id", notificationId);
						intent.putExtra("action.layout", action0Layout);

						showActions = false;
					}
					if (!StringUtils.isEmpty(action1) && !StringUtils.isEmpty(action1Name)) {
						yetAnotherIntent = new Intent(context, MOREActivity.class);
						yetAnotherIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						yetAnotherIntent.putExtra("notification.action", action1);
						yetAnotherIntent.putExtra("notification.id", notificationId);
						yetAnotherIntent.putExtra("action.layout", action1Layout);

						yetAnotherIntent.setAction(action1);

						showActions = true;
					}
				}
				// Add any extra data to all intents.
				Enumeration keys = extras.keys();
				while (keys.hasMoreElements()) {
					String key = (String) keys.nextElement();

					// Every remaining extra value must be a String, or the cast throws.
					intent.putExtra(key, (String) extras.get(key));

					if (anotherIntent != null) {
						anotherIntent.putExtra(key, (String) extras.get(key));
					}
					if (yetAnotherIntent != null) {
						yetAnotherIntent.putExtra(key, (String) extras.get(key));
					}
				}
				// Create the actions.
				if (anotherIntent != null) {
					PendingIntent additionalPendingIntent = PendingIntent
							.getActivity(context, notificationId, anotherIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					mBuilder.addAction(0, action0Name, additionalPendingIntent);
				}
				if (yetAnotherIntent != null) {
					PendingIntent additionalPendingIntent = PendingIntent
							.getActivity(context, notificationId + 1, yetAnotherIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					mBuilder.addAction(0, action1Name, additionalPendingIntent);
				}
			}

			// Notification colour is only set on API 21 and above.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mBuilder.setColor(context.getResources().getColor(ColorIds.splash_screen_background_start));
			}

			// The PendingIntent to launch our activity if the user selects this notification.
			PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
			// A per-notification request code with FLAG_ONE_SHOT means each tap intent can be sent only once.
			mBuilder.setContentIntent(contentIntent);

			// Launch notification.
			NotificationManager mNotification = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Posted without a tag, so cancelNotification with the same id removes it.
			mNotification.notify(notificationId, mBuilder.build());

			// Create the summary notification.
			if (!showActions)
				if (Settings.getBoolean("pushnotifications.grouping", false)) {
					// A summary is only considered for notifications without action buttons, and
					// only when "pushnotifications.grouping" is true (default false).
					showGroupSummary(context, intent);
				}
		}

	}

	/**
	 * Stores the token first, then asks the server to register it; "orgunit" is sent only when
	 * that setting is non-empty.
	 */
	public static void register(String token) {

		ChannelApplication myApp = ChannelApplication.getInstance();

		// Set the registration token.
		setRegistrationToken(token);

		// Register token in the server.
		Dictionary2 arguments = new Hashtable();
		arguments.put("deviceUUID", myApp.getCategory());
		arguments.put("token", token);
		if (!StringUtils.isEmpty(Settings.getString("pushnotifications.orgunit", null))) {
			arguments.put("orgunit", Settings.getString("pushnotifications.orgunit", null));
		}

		postRegistrationRequest("register", arguments);
	}

	/**
	 * notificationId is the value that showNotification put in the "notification.id" extra.
	 */
	public static void cancelNotification(Context context, int notificationId) {
		NotificationManager mNotification = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification.cancel(notificationId);
	}

	/**
	 * Does nothing below API 23, because getActiveNotifications is only available from M onward.
	 */
	private static void showGroupSummary(Context context, Intent intent) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			NotificationManager mNotification = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// Get the list of active notifications.

			StatusBarNotification[] activeNotificationsArray = mNotification.getActiveNotifications();

			Sequence activeNotifications = new ArrayList();
			// The summary itself is skipped, so the count covers individual notifications only.
			// With just one active notification, no summary is posted.
			for (StatusBarNotification notification : activeNotificationsArray) {
				if (notification.getId() != SUMMARY_ID) {
					activeNotifications.add(notification);
				}
			}

			// Check if there are enough new notifications to create the summary.
			if (activeNotifications.count() > 1) {
				// Create the notification builder.
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setContentTitle(context.getString(ResourceIds.app_name)).setContentText(
						String.format(Locale.getDefault(), "%d " + ResourceManager.resolveKey("new activities"), activeNotifications.count()));

				// Copy the previous notification content.
				NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
				for (int i = 0; i < activeNotifications.count(); i++) {
					// Notifications whose EXTRA_TEXT is missing add no line, but they still count
					// in the "%d new activities" text.
					String message = (String) (((StatusBarNotification) activeNotifications.get(i)).getNotification().extras
							.get(Notification.EXTRA_TEXT));
					if (message != null) {
						style.addLine(message);
					}
				}
				style.setSummaryText(String.format(Locale.getDefault(), "%d " + ResourceManager.resolveKey("new activities"),
						activeNotifications.count()));
				builder.setStyle(style);

				// Set this notification as the group summary.
				builder.setGroup(GROUP_KEY).setGroupSummary(true);
				builder.setAutoCancel(true).setPriority(Notification.PRIORITY_HIGH);

				// Set the notification icon.
				builder.setSmallIcon(DrawableIds.icon_notification);

				// No version check is needed here: this branch already requires M, which is above
				// Lollipop.
				builder.setColor(context.getResources().getColor(ColorIds.splash_screen_background_start));

				// The PendingIntent to launch our activity if the user selects this notification.
				PendingIntent contentIntent = PendingIntent
						.getActivity(context, (int) System.currentTimeMillis() / 1000, intent, PendingIntent.FLAG_ONE_SHOT);
				builder.setContentIntent(contentIntent);

				Notification notification = builder.build();
				// DEFAULT_ALL applies the default sound, vibration and lights to the summary.
				notification.defaults = Notification.DEFAULT_ALL;
				// Fixed tag and id, so each new summary replaces the previous one instead of
				// stacking; cancelling it needs both values.
				mNotification.notify(GROUP_KEY, SUMMARY_ID, notification);
			}
		}

	}

	/**
	 * Posts a push notification registration request.
	 *
	 * @param operation The operation (register or unregister).
	 * @param arguments The registration data (device UUID, token, orgunit).
	 */
	private static void postRegistrationRequest(String operation, Dictionary2 arguments) {

		// Get the current instance of this application.
		ChannelApplication app = ChannelApplication.getInstance();

		// The request is only sent when the session is valid or restorable; otherwise it is
		// dropped without retry.
		if (app.getChannelInstance().getSession().isValid() || app.getChannelInstance().getSession().getRevalidate()) {

			// Build the setup request.
			MainKernel mainKernel = app.getChannelInstance();
			KernelChannel channel = mainKernel.createMainForm();
			channel.setFlowCode("setupnotif");
			channel.setVariable("operation", operation);
			// Errors from the setup flow are not shown to the user.
			channel.setVariable("showErrors", false);

			Enumeration enumeration = arguments.keys();
			while (enumeration.hasMoreElements()) {
				String key = (String) enumeration.nextElement();

				channel.setVariable(key, arguments.get(key));
			}
			channel.run(false);
			mainKernel.release(channel);
		}
	}

	public static void setRegistrationToken(String token) {
		registrationToken = token;
	}

	/**
	 * The arguments capture the token before it is cleared, so this order keeps the current token
	 * in the request.
	 */
	public static void unregister() {

		// Unregister token in the server.
		Dictionary2 arguments = new Hashtable();
		arguments.put("deviceUUID", ChannelApplication.getInstance().getCategory());
		arguments.put("token", PushNotifications.getRegistrationToken());

		postRegistrationRequest("unregister", arguments);

		PushNotifications.setRegistrationToken(null);
	}

}
