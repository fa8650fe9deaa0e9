/*
 * Returns the pager to the year and page recorded on the first page selection, reusing that year's
 * cached month views; before any selection both values are -1.
 */
package com.pelrizo.more.channel.javaandroid.fields.calendar;

import android.view.View;

class TodayClickListener implements View.OnClickListener {
    final YearCalendarView calendarView;

    TodayClickListener(YearCalendarView calendarView) {
        this.calendarView = calendarView;
    }

    @Override
    public void onClick(View v) {
        calendarView.currentYear = calendarView.todayYear;
        calendarView.yearButton.setText(String.valueOf(calendarView.todayYear));
	calendarView.showCachedMonth(calendarView.todayYear, calendarView.firstPage);
    }
}
