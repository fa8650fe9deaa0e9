/*
 * Jumps the year pager straight to a fixed page and selects that year page with the shared year
 * label.
 */
package com.pelrizo.more.channel.javaandroid.fields.calendar;

import android.view.View;
import android.widget.TextView;

class CalendarYearClickListener implements View.OnClickListener {
	
	final CalendarYearViewClickListener parent;
	final TextView textView;
	final int position;

	CalendarYearClickListener(CalendarYearViewClickListener parent,
									 TextView textView,
									 int position) {
		this.parent = parent;
		this.textView = textView;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// Clearing the tag stops CalendarYearPageListener from stepping the label by one from the
		// old page. On a jump, that listener then only records the new position.
		if (parent.calendar.monthPager.getCurrentItem() != position) {
			textView.setTag(null);
		}
		parent.calendar.monthPager.setCurrentItem(position, false);
		parent.calendar.selectYearPage(position, textView);
	}
}
