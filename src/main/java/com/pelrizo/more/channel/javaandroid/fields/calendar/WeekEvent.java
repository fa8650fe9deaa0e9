/*
 * Holds one same-day event's column, label, vertical position, height, source record and layout
 * time.
 */
package com.pelrizo.more.channel.javaandroid.fields.calendar;

import com.pelrizo.java.util.Dictionary2;

public class WeekEvent {

    public int day;
    public String label;
    public int topOffset;
    public int height;
    public Dictionary2 event;
    public Long timestamp;

}
