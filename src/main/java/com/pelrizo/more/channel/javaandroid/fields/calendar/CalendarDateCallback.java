/*
 * Passes each object it receives, cast to Dictionary2, to the calendar's onCallbackResult. Any
 * other type throws ClassCastException.
 */
package com.pelrizo.more.channel.javaandroid.fields.calendar;

import com.pelrizo.java.util.Consumer;
import com.pelrizo.java.util.Dictionary2;

class CalendarDateCallback implements Consumer {

	final Calendar calendar;

	CalendarDateCallback(Calendar calendar) {
		this.calendar = calendar;
	}

	@Override
	public void accept(Object obj) {
		calendar.onCallbackResult((Dictionary2) obj);
	}
}
