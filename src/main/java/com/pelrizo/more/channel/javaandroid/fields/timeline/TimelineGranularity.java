/*
 * Size of one slot column; value is the property text that parseGranularity matches, and that
 * method has no case for year.
 */
package com.pelrizo.more.channel.javaandroid.fields.timeline;

public enum TimelineGranularity {

    timelineGranularityHour("hour"),
    timelineGranularityDay("day"),
    timelineGranularityWeek("week"),
    timelineGranularityMonth("month"),
    timelineGranularityYear("year");

    public String value;

    private TimelineGranularity(String value) {
        this.value = value;
    }

}
