/*
 * Sends a click to the calendar's onEventClick with the Dictionary2 stored as the captured
 * button's tag. The clicked view passed in is ignored.
 */
package com.pelrizo.more.channel.javaandroid.fields.calendar;

import android.view.View;
import android.widget.Button;

import com.pelrizo.java.util.Dictionary2;

class CalendarButtonClickListener implements View.OnClickListener {
	
	final WeekView parent;
	final Button button;
	
	CalendarButtonClickListener(WeekView parent, Button button) {
		this.parent = parent;
		this.button = button;
	}
	
	@Override
	public void onClick(View v) {
		// A tag that is not a Dictionary2 throws ClassCastException here.
		parent.calendar.onEventClick(
        		(Dictionary2) 
        		button.getTag());
	}
}
