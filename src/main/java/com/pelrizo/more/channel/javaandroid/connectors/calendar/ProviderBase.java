/*
 * Lazily created singleton base for calendar access. `getInstance` always builds a
 * `CalendarProvider` by reflection. `setHost` must be called before the first query, because
 * `getContentResolver` derives the resolver from the host's decor view on first use and then
 * caches it.
 */
package com.pelrizo.more.channel.javaandroid.connectors.calendar;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.net.Uri;
import android.view.View;

import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.events.MainKernel;
import com.pelrizo.more.channel.javaandroid.fieldviews.MainAndroid;

public abstract class ProviderBase {

	private static ProviderBase instance;
	
	private ContentResolver resolver;
	private MainKernel host;

	public ProviderBase() {	}
			
	public static ProviderBase getInstance() {
		if (instance == null) {
			Class<? extends ProviderBase> subclass;

			// `asSubclass` checks the type at runtime. Any reflection failure in the next step is
			// rethrown as `IllegalStateException`.
			subclass = CalendarProvider.class.asSubclass(ProviderBase.class);
			try {
				instance = subclass.newInstance();
			}catch(Exception e) {
				throw new IllegalStateException(e);
			}

		}

		return instance;
	}
	
	abstract public Sequence getCalendars();
	abstract public String saveEvent(Integer calendarId, String name,
			String description, boolean allDay, long start, long end,
			boolean hasAlarm, String eventId);
	abstract public void deleteEvent(String value);
	
	protected ContentResolver resolveFrom(MainKernel host) {
		// The host must be a `MainAndroid`. Once cached, the resolver is kept even if `setHost`
		// later supplies a different host.
		if (resolver == null)
			resolver = ((View)((MainAndroid)host).getDecorView2()).getContext().getContentResolver();
		
		return resolver;
	}
	
	public void setHost(MainKernel host) {
		this.host = host;
	}
	
	protected ContentResolver getContentResolver() {
		return resolveFrom(host);
	}
	
	@SuppressLint("Recycle")
	protected String hasCalendar(String uri) {
		// Returns the given URI if querying its "/calendars" child gives a cursor, and null
		// otherwise or on any exception. It reads the cached resolver field directly, so
		// `getContentResolver` must have run first.
		Uri calendars = Uri.parse(uri + "/calendars");
		try {					
		   if(resolver.query(calendars, null, null, null, null) != null)
			   return uri;
		} catch (Exception e) {}
		return null;
	}
}
