/*
 * Mutable state for one request: cancelled and failed flags, both false at the start, the request
 * data, and an item list that starts empty.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;

public class RequestState {

    public boolean cancelled = false;

    public boolean failed = false;

    public Dictionary2 data;

    public Sequence items = new ArrayList();

    public RequestState(Dictionary2 data) {
        this();
        this.data = data;
    }

    public RequestState() {

    }
}
