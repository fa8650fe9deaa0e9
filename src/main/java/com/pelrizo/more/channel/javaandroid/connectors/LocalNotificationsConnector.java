/*
 * Turns a connector call into an alarm that later fires LocalNotificationsConnector$AlarmReceiver
 * with the notification data as extras. The tag's hash is the broadcast request code, so create
 * and update for one tag replace the same alarm and delete cancels it. Nothing is scheduled while
 * the localnotifications.enable setting is off.
 */
package com.pelrizo.more.channel.javaandroid.connectors;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.connector.Connector;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.ValueUtils;

/**
 * Schedules, updates and cancels local notifications through the alarm manager.
 */
@SuppressLint("NewApi")
public class LocalNotificationsConnector extends Connector {

	/**
	 * Distinct tags can share a hash, and then they address the same alarm and notification.
	 */
	protected static int hashId(String id) {
		return id.hashCode();
	}

	@Override
	public String getName() {
		return "LocalNotification";
	}
	
	@Override
	public Object execute(String operation, Dictionary2 parameters) {
		Boolean method_result;
		// Returns false while the setting is off. Otherwise it returns true, even for operations
		// the switch ignores.
		if(!Settings.getBoolean("localnotifications.enable", false)) method_result = false;
		else {
			// Calls without an id all share "newTag" and so one alarm. A missing date means now.
			String tag = parameters.get("id") != null ? (String)parameters.get("id") : "newTag";
			int hashId = LocalNotificationsConnector.hashId(tag);
			Context context = (Context)parameters.get("context");
			DateTime triggerDate = ValueUtils.toDateTime(parameters.get("date"), DateTime.now());
			Intent intent = new Intent(context, LocalNotificationsConnector$AlarmReceiver.class);
			intent.putExtra("tag", tag);
			// Update is sent as create, because the receiver only posts on create.
			intent.putExtra("operation", "update".equals(operation) ? "create" : operation);
			intent.putExtra("title", (String)parameters.get("title"));
			intent.putExtra("badge", (String)parameters.get("badge"));
			intent.putExtra("message", (String)parameters.get("message"));
			intent.putExtra("date", triggerDate.toString("yyyy-MM-dd HH:mm:ss"));
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, hashId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			switch (operation) {
			case "update":
			case "create":
				long millis = triggerDate.totalMilliseconds();
				try {
					// getMethod throws where setExact does not exist. The catch then falls back to
					// inexact set with the same trigger time.
					AlarmManager.class.getMethod("setExact", Integer.TYPE, Long.TYPE, PendingIntent.class);
					alarmManager.setExact(AlarmManager.RTC_WAKEUP, millis, pendingIntent);
				} catch (Exception e) {
					alarmManager.set(AlarmManager.RTC_WAKEUP, millis, pendingIntent);
				}
				break;
			case "delete":
				alarmManager.cancel(pendingIntent);
				break;
			}
			method_result = true;			
		}
		return method_result;
	}

}
