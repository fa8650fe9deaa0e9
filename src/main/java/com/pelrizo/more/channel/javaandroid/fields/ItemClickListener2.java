/*
 * Click handler that ties one action field to one marker record.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;

/**
 * An action button of a marker: selects the marker's record and runs the action field.
 */
class ItemClickListener2 implements View.OnClickListener {

    final MapField host;
    final Dictionary2 data;
    final FieldControl field;

    ItemClickListener2(MapField host, Dictionary2 data, FieldControl field) {
        this.host = host;
        this.data = data;
        this.field = field;
    }

    @Override
    public void onClick(View v) {
        // The record is selected first, so the action fires after the host has taken it as its
        // selection.
        host.selectItem(data);
        field.fireAction();
    }
}
