/*
 * One dated item on the timeline; row is the index of its category's group.
 */
package com.pelrizo.more.channel.javaandroid.fields.timeline;

import com.pelrizo.java.util.DateTime;

public class TimelineEvent {

    public String category;
    public String code;
    public DateTime start;
    public DateTime end;
    public int row;

    public TimelineEvent() {
    }
}
