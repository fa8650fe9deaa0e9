/*
 * Toggles a week-view time slot whose state lives in the button's tag. A first click marks the
 * slot selected and hides any other selected slot. A second click on the selected slot hides it
 * and submits a new one-hour event to the calendar.
 */
package com.pelrizo.more.channel.javaandroid.fields.calendar;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.util.java.ValueUtils;

class CalendarSlotClickListener implements View.OnClickListener {
	
	final WeekView parent;
	final Button button;
	
	CalendarSlotClickListener(WeekView parent, Button button) {
		this.parent = parent;
		this.button = button;
	}
	
	@Override
	public void onClick(View v) {
		// The tag reads "STATE;dateId;dateIndex": STATE is INVISIBLE or VISIBLE, dateId is parsed
		// as a time, and dateIndex indexes weekDays. Fewer than three parts throws
		// ArrayIndexOutOfBoundsException.
		String[] subnames = String.valueOf(button.getTag()).split(";");
        String name = subnames[0];
        String dateId = subnames[1];
        int dateIndex = Integer.parseInt(subnames[2]);

        if (name.equals("INVISIBLE")) {
            // Only one slot is shown as selected at a time. The previous one is reset to
            // transparent and INVISIBLE, keeping its own date index.
            if (parent.selectedButton != null && parent.selectedButton != button) {
                parent.selectedButton.setBackgroundColor(Color.TRANSPARENT);
                parent.selectedButton.setTextColor(Color.TRANSPARENT);
                parent.selectedButton.setTag("INVISIBLE;" + dateId + ";" +dateIndex);
            }            
            
            button.setTextColor(Color.WHITE);
            button.setBackgroundColor(Color.parseColor("#4174FF"));
            button.setTag("VISIBLE;" + dateId + ";" +dateIndex);

        } else {            
            // A click on the selected slot clears it again before the event is built.
            button.setBackgroundColor(Color.TRANSPARENT);
            button.setTextColor(Color.TRANSPARENT);
            button.setTag("INVISIBLE;" + dateId + ";" + dateIndex);
            
            // The slot's day comes from weekDays[dateIndex], and its hour and minute come from
            // dateId.
            long today = ValueUtils.toDateTime(parent.weekDays[dateIndex]).getJavaDate().getTime();

            CalendarDay day = new CalendarDay(today);
            DateTime time = ValueUtils.toDateTime(dateId);
            java.util.Calendar c = java.util.Calendar.getInstance();
            
            c.set(day.getYear(), day.getMonth(), day.getDay(), time.hour(), time.minute(), 0);

            // A new map replaces any previous selectedEvent, so it holds only the start and end
            // fields when submit runs.
            parent.calendar.selectedEvent = new Hashtable();

            parent.calendar.selectedEvent.put(parent.calendar.startDateField, CalendarUtil.formatDateTime(c.getTime()));

            c = java.util.Calendar.getInstance();
            // The end is one hour after the start. A default lenient Calendar turns hour 24 into
            // 00 of the next day, so a 23:30 slot ends at 00:30.
            c.set(day.getYear(), day.getMonth(), day.getDay(), time.hour() + 1, time.minute(), 0);
            parent.calendar.selectedEvent.put(parent.calendar.endDateField, CalendarUtil.formatDateTime(c.getTime()));

            parent.calendar.submit();
        }

        // Stored even after a deselect, so the next click elsewhere compares against this button.
        parent.selectedButton = button;
        
	}
}
