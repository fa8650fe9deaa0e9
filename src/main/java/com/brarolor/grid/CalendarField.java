/*
 * Calendar that, after base initialization, adds "create" to its hidden header items.
 */
package com.brarolor.grid;

import com.pelrizo.more.channel.javaandroid.fields.calendar.Calendar;

public class CalendarField extends Calendar {

    @Override
    public void initialize() {
        super.initialize();

        this.hiddenHeaderItems.add("create");

    }

}
