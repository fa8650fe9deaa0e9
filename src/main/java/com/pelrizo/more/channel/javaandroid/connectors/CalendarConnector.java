/*
 * Handles calendar requests through the ProviderBase returned by getInstance. execute first gives
 * that provider the request's "layout" kernel and then dispatches by method name: saving an event,
 * deleting one, or listing calendars. Saving reads and casts fields from the request dictionary,
 * rejects requests that lack a required field, and turns dates into millisecond timestamps before
 * making one saveEvent call. Any other method name gives null.
 */
package com.pelrizo.more.channel.javaandroid.connectors;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.connector.Connector;
import com.pelrizo.more.channel.events.MainKernel;
import com.pelrizo.more.channel.javaandroid.connectors.calendar.ProviderBase;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.logging.Logger;

public class CalendarConnector extends Connector {
	private static final Logger log = new Logger();


	@Override
	public String getName() {
		return "calendarevents";
	}

	/**
	 * Returns saveEvent's result. It returns null, after logging, when name, description or
	 * startDate is missing or when any read, cast or conversion throws. calendarId and eventId
	 * stay null when they are absent.
	 */
	private String updateCalendarEvent(Dictionary2 o) {
		ProviderBase cr = ProviderBase.getInstance();

		Integer calendarId = null;
		String name = null;
		String description = null;
		String eventId = null;
		boolean allDay = false;
		long StartTime = 0;
		long EndTime = 0;
		boolean hasAlarm = false;

		try{
			if (o.contains("calendarId"))
				calendarId = (Integer)o.get("calendarId");

			if (o.contains("name"))
				name = (String)o.get("name");
			else {
				Logger.error(log, "name required");
				return null;
			}

			if (o.contains("description"))
				description = (String)o.get("description");
			else {
				Logger.error(log, "description required");
				return null;
			}

			if (o.contains("startDate"))
				StartTime = ValueUtils.toDateTime(o.get("startDate")).getJavaDate().getTime();
			else {
				Logger.error(log, "start date required");
				return null;
			}

			// The key's presence alone sets the flag, whatever its value. hasNotification below
			// works the same way.
			if (o.contains("allDay"))
				allDay = true;

			if (o.contains("hasNotification"))
				hasAlarm = true;

			// endDate is cast to String before the emptiness check, so a value that is not a
			// String throws and ends in the catch. Example: a start of T with no usable endDate
			// gives EndTime = T + 60000.
			if (o.contains("endDate") && !StringUtils.isNullOrEmpty((String)o.get("endDate"))) {
				EndTime = ValueUtils.toDateTime(o.get("endDate")).getJavaDate().getTime();
			} else
				EndTime = StartTime + 1000 * 60; //The end date will be one minute after the start date if not received correctly

			if (o.contains("eventId"))
				eventId = (String)o.get("eventId");

			return cr.saveEvent(calendarId, name, description, allDay, StartTime, EndTime, hasAlarm, eventId);

		}catch(Exception e) {
			Logger.error(log, "Calendar connector", e);
			return null;
		}
	}

	/**
	 * Always returns null. A missing eventId is passed to deleteEvent as null.
	 */
	private String deleteCalendarEvent(Dictionary2 o) {
		ProviderBase cr = ProviderBase.getInstance();
		String eventId = null;

		if (o.contains("eventId"))
			eventId = (String)o.get("eventId");
		
		cr.deleteEvent(eventId);
		return null;
	}
	

	
	@Override
	public Object execute(String method, Dictionary2 o) {
		ProviderBase cr = ProviderBase.getInstance();
		cr.setHost((MainKernel)o.get("layout"));
		return "updateEvent".equals(method) ? updateCalendarEvent(o) : "deleteEvent".equals(method) ? deleteCalendarEvent(o) : "getCalendars".equals(method) ? cr.getCalendars() : null;
	}
	
	

	
}
