/*
 * Reads and writes the device calendar through `CalendarContract`, using the `ContentResolver`
 * that `ProviderBase` derives from the host. `saveEvent` inserts a new event row or updates an
 * existing one. When no calendar id is given, it falls back to the first calendar returned by
 * `getCalendars`. For new events with an alarm, it adds a 15-minute alert through `addReminder`.
 * `deleteEvent` removes the event row and then its reminders.
 */
package com.pelrizo.more.channel.javaandroid.connectors.calendar;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.format.Time;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;

public class CalendarProvider extends ProviderBase {
	
	@SuppressLint("InlinedApi")
	public void addReminder(String eventId, int mins) {
		ContentResolver crr = getContentResolver();
		
		ContentValues values = new ContentValues();
		values.put(Reminders.EVENT_ID, eventId);
		values.put(Reminders.METHOD, Reminders.METHOD_ALERT);
		values.put(Reminders.MINUTES, mins);

		crr.insert(Reminders.CONTENT_URI, values);		
	}

	@SuppressLint("InlinedApi")
	@Override
	public Sequence getCalendars() {
		ContentResolver crr = getContentResolver();

		Cursor cur = crr.query(Calendars.CONTENT_URI, new String [] {Calendars._ID, Calendars.NAME}, null, null, null);
		// A null cursor or an empty table yields null, not an empty list, so callers must check
		// for null.
		if (cur != null && cur.moveToFirst()) {
			Sequence result = new ArrayList();

			final int count = cur.getCount();
			// Each pass reads the current row and then advances, so exactly `count` rows are
			// copied.
			for (int i = 0; i < count; i++) {
				Dictionary2 outItem = new Hashtable();
				outItem.put("id", cur.getInt(0));
				outItem.put("name", cur.getString(1));

				cur.moveToNext();
				result.add(outItem);
			}
			cur.close();
			return result;
			
		}
		return null;
	}

	@SuppressLint("NewApi")
	@Override
	public String saveEvent(Integer calendarId, String name, String description,
			boolean allDay, long start, long end, boolean hasAlarm, String eventId) {
		ContentResolver crr = getContentResolver();

		ContentValues values = new ContentValues();
		
		// With a null `calendarId`, this needs at least one calendar to exist, since it reads
		// entry 0 of `getCalendars`.
		values.put(Events.CALENDAR_ID,
				 calendarId != null ? calendarId : (Integer)((Dictionary2)getCalendars().get(0)).get("id")
				 );
		values.put(Events.TITLE, name);
		values.put(Events.DESCRIPTION, description);
		values.put(Events.DTSTART, start);
		// The event is stamped with the device's current time zone, not one passed in.
		values.put(Events.EVENT_TIMEZONE, Time.getCurrentTimezone());
		
		// All events get DTEND; all-day events are also flagged as all-day.
		if (allDay)
			values.put(Events.ALL_DAY, 1);
		values.put(Events.DTEND, end);

		if (hasAlarm)
			values.put(Events.HAS_ALARM, true);
	        //TODO check if this operation is finish sucessfully
		String savedId;
		if (eventId == null) {
			// The insert returns the new row's URI, and its last segment is the id; for example,
			// ".../events/42" gives "42".
			savedId = crr.insert(Events.CONTENT_URI, values).getLastPathSegment();
		}
		else {
		        // An update matches by `_id`, and the caller's id is echoed back as the result.
		        crr.update(Events.CONTENT_URI, values, "_id = ?", new String[] {eventId});
		        savedId = eventId;
		}

		// reminders are only added for newly created events
		if (hasAlarm && (eventId == null))
			addReminder(savedId, 15);
		
		return savedId;
	}

	@SuppressLint("NewApi")
	@Override
	public void deleteEvent(String eventId) {
		ContentResolver crr = getContentResolver();
		crr.delete(Events.CONTENT_URI, "_id = ?", new String[] {eventId});

		// Reminders are matched by `event_id`, so every reminder for that event is removed as
		// well.
		crr.delete(Reminders.CONTENT_URI, "event_id = ?", new String[] {eventId});
		
	}

}
