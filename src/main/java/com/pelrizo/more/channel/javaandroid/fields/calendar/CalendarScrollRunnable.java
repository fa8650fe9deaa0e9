/*
 * Adjusts the calendar's event list using the integer in yearText. Values 8 to 15 scroll it by the
 * timeline's height, and 16 or more stack it from the bottom. Lower values change nothing.
 */
package com.pelrizo.more.channel.javaandroid.fields.calendar;

class CalendarScrollRunnable implements Runnable {

	final Calendar calendar;
	final String yearText;

	CalendarScrollRunnable(Calendar calendar, String yearText) {
		this.calendar = calendar;
		this.yearText = yearText;
	}

	@Override
	public void run() {
		// Text that is not an integer throws NumberFormatException.
		int fullHeight = Integer.parseInt(yearText);
		if (fullHeight > 7 && fullHeight < 16) {
			calendar.eventList.smoothScrollBy(calendar.timeline.getHeight(), 0);
		} else if (fullHeight >= 16) {
			calendar.eventList.setStackFromBottom(true);
		}
	}
}
