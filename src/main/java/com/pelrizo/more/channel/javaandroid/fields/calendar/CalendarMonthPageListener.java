/*
 * Handles a three-page day pager whose middle page, 1, is the selected day. Selecting page 0 or 2
 * moves one day back or forward, rolling over months and years, and then rebuilds the day view.
 * Months are 0-based (0 to 11).
 */
package com.pelrizo.more.channel.javaandroid.fields.calendar;

import android.support.v4.view.ViewPager;

class CalendarMonthPageListener implements ViewPager.OnPageChangeListener {

	final Calendar calendar;

	CalendarMonthPageListener(Calendar calendar) {
		this.calendar = calendar;
	}

	@Override
	public void onPageScrollStateChanged(int pos) {
	}

	@Override
	public void onPageScrolled(int pos, float posOffset, int posOffPx) {
	}

	@Override
	public void onPageSelected(int pos) {
		int _m = calendar.selectedDay.getMonth();
        int _y = calendar.selectedDay.getYear();
        int _d = calendar.selectedDay.getDay();

        // Example: page 0 on the first of January (m=0, d=1) gives d=0, so m becomes -1. That
        // wraps to m=11 of the previous year, and d becomes that December's day count.
        if (pos == 0) {
            if(--_d < 1) {
                _m = _m - 1;
                if (_m < 0) {
                    _y = _y - 1;
                    _m = 11;
                }
                _d = CalendarUtil.daysInMonth(_m, _y);
            }
        } else if (pos == 2) {
            _d = _d + 1;
            if (_d > CalendarUtil.daysInMonth(_m, _y)) {
                _m = _m + 1;
                _d = 1;
                if (_m > 11) {
                    _y = _y + 1;
                    _m = 0;
                }
            }
        }

        // Page 1 is the day already shown, so nothing is rebuilt. Otherwise the old day header is
        // removed from the content layout before showDay runs.
        if (pos != 1) {
            calendar.contentLayout.removeView(calendar.dayHeader);
            CalendarDay nextDay = new CalendarDay(_y, _m, _d);
            calendar.showDay(nextDay);
        }
	}
}
