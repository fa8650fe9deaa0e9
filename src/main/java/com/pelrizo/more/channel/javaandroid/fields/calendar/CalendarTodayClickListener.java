/*
 * Returns the calendar to today by removing the current day header and day pager from the content
 * layout, then calling showDay with today's date.
 */
package com.pelrizo.more.channel.javaandroid.fields.calendar;

import android.view.View;

class CalendarTodayClickListener implements View.OnClickListener {

	final Calendar calendar;

	CalendarTodayClickListener(Calendar calendar) {
		this.calendar = calendar;
	}

	@Override
	public void onClick(View v) {
        calendar.contentLayout.removeView(calendar.dayHeader);
        calendar.contentLayout.removeView(calendar.dayPager);
        calendar.showDay(CalendarUtil.getToday());
	}
}
