/*
 * Handles a day tap by moving YearCalendarView's pager to that month. It first resets
 * monthSource's day view state. It then shows the tapped year's cached pages, or builds and caches
 * new ones, and updates the year label and the shared calendar. Finally it detaches monthSource's
 * pager and header from monthLayout and calls setMonthRange for the tapped month.
 */
package com.pelrizo.more.channel.javaandroid.fields.calendar;

import android.view.View;
import android.widget.LinearLayout;

class MonthDayClickListener implements DayListener {
    final YearCalendarView calendarView;
    final LinearLayout monthLayout;

    MonthDayClickListener(YearCalendarView calendarView, LinearLayout monthLayout) {
        this.calendarView = calendarView;
        this.monthLayout = monthLayout;
    }

    @Override
    public void onDateSelected(CalendarDay day) {
        calendarView.monthSource.dayViewShown = false;
        calendarView.monthSource.selectedDay = null;
        calendarView.monthSource.setContentVisibility(View.VISIBLE);

        int currentMonth = day.getMonth();
        int currentYear = day.getYear();

        // Month pages are numbered 1 to 12, hence the +1 on the zero-based month.
        if(calendarView.monthViews.containsKey(currentYear))
           calendarView.showCachedMonth(currentYear, currentMonth + 1);
        else
           calendarView.loadNewMonth(currentMonth + 1,currentYear);

        calendarView.yearButton.setText(String.valueOf(currentYear));
        calendarView.currentYear = currentYear;
        calendarView.calendar.set(currentYear, currentMonth, 1);
        calendarView.pageMonth = -1;
        // monthSource now holds the same Calendar object, set to the first of the tapped month.
        calendarView.monthSource.calendar = calendarView.calendar;

        monthLayout.removeView(calendarView.monthSource.monthPager);
        monthLayout.removeView(calendarView.monthSource.headerLayout);
        calendarView.monthSource.setMonthRange(currentMonth, currentYear, 10);
    }
}
