/*
 * Shows a short toast with the label of the shown week event whose timestamp is the clicked
 * button's tag.
 */
package com.pelrizo.more.channel.javaandroid.fields.calendar;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

class CalendarLabelToastListener implements View.OnClickListener {
	
	final WeekView parent;

	CalendarLabelToastListener(WeekView parent) {
		this.parent = parent;
	}
	
	@Override
	public void onClick(View v) {
		Button button = (Button) v;
		int idx = 0;

        // The match uses reference equality (==) between timestamp and tag. When nothing matches,
        // idx stays 0 and the first shown event's label is used.
        for (int i = 0; i < parent.shownEvents.count(); i++) {
        	WeekEvent ev = (WeekEvent) parent.shownEvents.get(i);
            if (ev.timestamp == button.getTag()) {
            	idx = i;
            	break;
            }
        }

        WeekEvent hour = (WeekEvent)parent.shownEvents.get(idx);
        
        Toast.makeText(parent.getContext(), 
        			   "  " + 
        			   hour.label,
        			   Toast.LENGTH_SHORT).show();
	}
}
