/*
 * Delivers a notification carried in a broadcast intent. While the channel's main instance is
 * paused, it is posted to the status bar under its id. Otherwise, when an activity view exists,
 * the "message" extra is resolved through ResourceManager and shown in an alert dialog titled with
 * the notification's ticker text.
 */
package com.pelrizo.more.channel.javaandroid.connectors;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelrizo.more.channel.javaandroid.ChannelAndroid;
import com.pelrizo.more.channel.javaandroid.fieldviews.MainAndroid;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.presentation.ResourceManager;

public class NotificationReceiver extends BroadcastReceiver {

	public static String NOTIFICATION_ID_EXTRA = "notification-id";
	public static String NOTIFICATION_EXTRA = "notification";
	public static String MESSAGE_EXTRA = "message";

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = (Notification) intent.getParcelableExtra(NOTIFICATION_EXTRA);
		// A missing id extra gives 0.
		int id = intent.getIntExtra(NOTIFICATION_ID_EXTRA, 0);

		MainAndroid ch = null;
		ChannelAndroid app = null;
		
		boolean paused = false;

		// The paused state is read only when the application is a ChannelAndroid. Otherwise paused
		// stays false and app stays null, so nothing is shown or posted.
		if (context.getApplicationContext() instanceof ChannelAndroid) {
			app = (ChannelAndroid) context.getApplicationContext();
			ch = (MainAndroid) app.getChannelInstance();
			paused = ch.paused;
		}
		
		if (paused)
			notificationManager.notify(id, notification);
		else {
			if (app != null && ch != null && ch.getActivity() != null) {

				// An AlertDialog needs an activity context, so the decor view's context is used
				// instead of the receiver's.
				final View v = (View) ch.getDecorView2();

				if (v != null) {

					Context mContext = v.getContext();

					TextView tv = new TextView(mContext);
					// Converts 10 dp to pixels for the same padding on all four sides.
					int dp10 = UiHelper.dpToPxInt(10.0F, mContext);
					tv.setPadding(dp10, dp10, dp10, dp10);
					tv.setTextSize(18);

					tv.setText(ResourceManager.resolveKey(intent
							.getStringExtra(MESSAGE_EXTRA)));

					AlertDialog.Builder alert = new AlertDialog.Builder(
							mContext);

					alert.setTitle(notification.tickerText);
					alert.setView(tv);

					alert.setPositiveButton(ResourceManager.resolveKey("OK"),
							null);
					alert.create().show();

				}
			}

		}
	}
}
