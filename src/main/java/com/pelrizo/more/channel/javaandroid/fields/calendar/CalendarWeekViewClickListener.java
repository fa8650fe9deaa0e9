/*
 * Switches the calendar to week mode. The mode field is set before showWeekView is called.
 */
package com.pelrizo.more.channel.javaandroid.fields.calendar;

import android.view.View;

class CalendarWeekViewClickListener implements View.OnClickListener {

	final Calendar calendar;

	CalendarWeekViewClickListener(Calendar calendar) {
		this.calendar = calendar;
	}

	@Override
	public void onClick(View v) {
		calendar.mode = Calendar.CalendarMode.WEEK_VIEW;
		calendar.showWeekView();
	}
}
