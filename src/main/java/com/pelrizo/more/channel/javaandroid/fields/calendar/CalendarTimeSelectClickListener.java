/*
 * Builds a one-hour event on the calendar's selected day, starting at the time stored in the
 * new-event button's tag. It submits that event and then removes the button from the layout.
 */
package com.pelrizo.more.channel.javaandroid.fields.calendar;

import android.view.View;
import android.widget.RelativeLayout;

import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.util.java.ValueUtils;

class CalendarTimeSelectClickListener implements View.OnClickListener {
	
	final Calendar calendar;
	final RelativeLayout layout;

	CalendarTimeSelectClickListener(Calendar calendar, RelativeLayout layout) {
		this.calendar = calendar;
		this.layout = layout;
	}
	
	@Override
	public void onClick(View v) {
		// Assumes newEventButton and selectedDay are set. Its tag is read as a time of day.
		DateTime time = ValueUtils.toDateTime(calendar.newEventButton.getTag());
        java.util.Calendar c = java.util.Calendar.getInstance();
        // clear() zeroes every field, including seconds and milliseconds, so the start is an exact
        // minute. Example: a tag of 14:30 gives a start of 14:30:00.000 and an end of 15:30:00.000
        // on the selected day.
        c.clear();
		c.set(
				calendar.selectedDay.getYear(),
				calendar.selectedDay.getMonth(),
				calendar.selectedDay.getDay(),
				time.hour(),
				time.minute());

        // A fresh map replaces any earlier selection, so only the start and end fields are
        // submitted.
        calendar.selectedEvent = new Hashtable();
        calendar.selectedEvent.put(calendar.startDateField, CalendarUtil.formatDateTime(c.getTime()));

        c = java.util.Calendar.getInstance();
        c.clear();
        c.set(
                calendar.selectedDay.getYear(),
                calendar.selectedDay.getMonth(),
                calendar.selectedDay.getDay(),
                time.hour()+1,
                time.minute());
        calendar.selectedEvent.put(calendar.endDateField, CalendarUtil.formatDateTime(c.getTime()));
        calendar.submit();
        // The button is removed only after submit returns.
        layout.removeView(calendar.newEventButton);
	}
}
