/*
 * Orders Dictionary2 records by the String stored under sortKey, comparing lexicographically,
 * which matches date order for zero-padded yyyy-MM-dd values; a missing or empty value counts as
 * today's date.
 */
package com.pelrizo.more.channel.javaandroid.fields.calendar;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.StringUtils;

import java.util.Comparator;
import java.util.Date;

final class DateKeyComparator implements Comparator<Dictionary2> {
    final String sortKey;

    DateKeyComparator(String sortKey) {
        this.sortKey = sortKey;
    }

    @Override
    public int compare(Dictionary2 c1, Dictionary2 c2) {

        String start = (String) c1.get(sortKey);
        if (StringUtils.isNullOrEmpty(start))
            start = CalendarUtil.formatDate(new Date());

        String end = (String) c2.get(sortKey);
        if (StringUtils.isNullOrEmpty(end))
            end = CalendarUtil.formatDate(new Date());

        return start.compareTo(end);
    }
}
