/*
 * One titled span from start to end, holding the start times of its slots and the events that
 * begin inside it.
 */
package com.pelrizo.more.channel.javaandroid.fields.timeline;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Sequence;

public class TimelineSection {

    public DateTime start;
    public DateTime end;
    public Sequence events = new ArrayList();
    public Sequence slots = new ArrayList();

    public TimelineSection() {
    }
}
