/*
 * Callback interface that receives a selected CalendarDay through onDateSelected.
 */
package com.pelrizo.more.channel.javaandroid.fields.calendar;

public interface DayListener {
    void onDateSelected(CalendarDay day);
}
