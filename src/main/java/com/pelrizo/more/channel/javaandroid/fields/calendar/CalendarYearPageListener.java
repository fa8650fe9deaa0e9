/*
 * Keeps the year label in step with the year pager. The tag holds the last selected page, and each
 * selection moves the shown year up or down by one.
 */
package com.pelrizo.more.channel.javaandroid.fields.calendar;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

class CalendarYearPageListener implements ViewPager.OnPageChangeListener {
	
	final CalendarYearViewClickListener parent;
	final TextView textView;

	CalendarYearPageListener(CalendarYearViewClickListener parent, TextView textView) {
		this.parent = parent;
		this.textView = textView;
	}

	@Override
	public void onPageScrollStateChanged(int pos) {
	}

	@Override
	public void onPageScrolled(int pos, float posOff, int posOffPx) {
	}

	@Override
	public void onPageSelected(int yearPos) {
		if (textView.getTag() != null) {
			int lastPos = Integer.parseInt(textView.getTag().toString());
			int lastPosValue = Integer.parseInt(textView.getText().toString());

			// The step is always one, however far the pager moved. Example: with tag 10 and year Y
			// shown, selecting page 12 shows Y+1, not Y+2.
			if (yearPos > lastPos) {
				lastPosValue++;
			} else if (yearPos < lastPos) {
				lastPosValue--;
			}

			textView.setText(String.valueOf(lastPosValue));
		}
		textView.setTag(yearPos);
	}
}
