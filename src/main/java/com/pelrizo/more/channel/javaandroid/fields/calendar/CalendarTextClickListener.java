/*
 * Sends a click to the calendar's onEventClick with the Dictionary2 held as the captured text
 * view's tag. A tag of any other type throws ClassCastException.
 */
package com.pelrizo.more.channel.javaandroid.fields.calendar;

import android.view.View;
import android.widget.TextView;

import com.pelrizo.java.util.Dictionary2;

class CalendarTextClickListener implements View.OnClickListener {

	final WeekView parent;
	final TextView textView;

	CalendarTextClickListener(WeekView parent, TextView textView) {
		this.parent = parent;
		this.textView = textView;
	}

	@Override
	public void onClick(View v) {
		parent.calendar.onEventClick(
        		(Dictionary2) 
        		textView.getTag());
	}
}
