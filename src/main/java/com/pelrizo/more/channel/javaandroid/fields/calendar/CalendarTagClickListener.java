/*
 * Marks the calendar as on first load and then passes the Dictionary2 held as the captured
 * layout's tag to onEventClick. The flag is set before the handler runs.
 */
package com.pelrizo.more.channel.javaandroid.fields.calendar;

import android.view.View;
import android.widget.LinearLayout;

import com.pelrizo.java.util.Dictionary2;

class CalendarTagClickListener implements View.OnClickListener {
	
	final Calendar calendar;
	final LinearLayout layout;
	
	CalendarTagClickListener(Calendar calendar, LinearLayout layout) {
		this.calendar = calendar;
		this.layout = layout;
	}

	@Override
	public void onClick(View v) {
		calendar.firstLoad = true;
        calendar.onEventClick(
        		(Dictionary2) 
        		layout.getTag());
	}
}
