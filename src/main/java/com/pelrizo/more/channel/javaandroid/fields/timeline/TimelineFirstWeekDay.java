/*
 * Week start day; value uses Calendar.DAY_OF_WEEK numbers, Sunday 1 and Monday 2.
 */
package com.pelrizo.more.channel.javaandroid.fields.timeline;

public enum TimelineFirstWeekDay {

    timelineFirstWeekDaySunday(1),
    timelineFirstWeekDayMonday(2);

    public int value;

    private TimelineFirstWeekDay(int value) {
        this.value = value;
    }

}
