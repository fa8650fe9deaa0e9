/*
 * Turns a swipe onto either edge page of YearCalendarView's pager into a year change. It also
 * records the first page and year ever selected, which TodayClickListener uses.
 */
package com.pelrizo.more.channel.javaandroid.fields.calendar;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final YearCalendarView calendarView;

    PageChangeListener(YearCalendarView calendarView) {
        this.calendarView = calendarView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
	int currentMonth = -1, currentYear = -1;
	// the first and last pages wrap to the previous and next year
	if (position == 0){
            currentYear = calendarView.currentYear -1;
	    currentMonth = 12;
        } else if (position == 13){
            currentYear = calendarView.currentYear +1;
	    currentMonth = 1;
        }
        if (currentYear != -1) {
            // The jump lands on page 12 or 1, so the onPageSelected call it triggers does not wrap
            // again.
            if(calendarView.monthViews.containsKey(currentYear))
              calendarView.showCachedMonth(currentYear,currentMonth);
            else
              calendarView.loadNewMonth(currentMonth, currentYear);

	    calendarView.currentYear = currentYear;
	    calendarView.pageMonth = currentMonth;
	    calendarView.yearButton.setText(String.valueOf(calendarView.currentYear));
        }
        // Only the first selection sets these values, since -1 marks them as unset.
        if (calendarView.firstPage==-1)
  	    calendarView.firstPage = position;
	if (calendarView.todayYear==-1)
	    calendarView.todayYear = calendarView.currentYear;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
