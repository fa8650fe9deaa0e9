/*
 * Moves the calendar to the page after the one stored in the clicked view's tag. ValueUtils.toInt
 * converts that tag.
 */
package com.pelrizo.more.channel.javaandroid.fields.calendar;

import android.view.View;

import com.pelrizo.more.util.java.ValueUtils;

class CalendarNextMonthClickListener implements View.OnClickListener {
	
	final Calendar calendar;
	
	CalendarNextMonthClickListener(Calendar calendar) {
		this.calendar = calendar;
	}
	
	@Override
	public void onClick(View v) {
		calendar.resetToPage(
                ValueUtils.toInt(v.getTag()) + 1);
	}
}
