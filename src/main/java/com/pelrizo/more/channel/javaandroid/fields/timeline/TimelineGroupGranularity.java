/*
 * Span of one section, which groups slots under one title; value is the text that
 * parseGroupGranularity matches, defaulting to day.
 */
package com.pelrizo.more.channel.javaandroid.fields.timeline;

public enum TimelineGroupGranularity {

    timelineGroupGranularityDay("day"),
    timelineGroupGranularityWeek("week"),
    timelineGroupGranularityMonth("month"),
    timelineGroupGranularityYear("year");

    public String value;

    private TimelineGroupGranularity(String value) {
        this.value = value;
    }

}
