/*
 * Moves the calendar's single new-event button into the captured layout at the given index when
 * that layout is clicked.
 */
package com.pelrizo.more.channel.javaandroid.fields.calendar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

class CalendarPopupClickListener implements View.OnClickListener {
	
	final Calendar calendar;
	final RelativeLayout layout;
	final int index;
	
	CalendarPopupClickListener(Calendar calendar, RelativeLayout layout, int index) {
		this.calendar = calendar;
		this.layout = layout;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		// Android throws IllegalStateException when a view that still has a parent is added
		// elsewhere, so the button is first detached from its current parent.
		if(calendar.newEventButton != null && calendar.newEventButton.getParent() != null) {            	
        	((ViewGroup) calendar.newEventButton.getParent()).removeView(calendar.newEventButton);
        }
		calendar.showNewEventButton(layout, index);
	}
}
