/*
 * Single-line text field whose value changes on data events: "add" and "subtract" events, when
 * notifyIfMatch accepts them, add or subtract the event's "value" entry.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.widget.TextView;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.ValueUtils;

public class ArithmeticField extends TextField2 {

    @Override
    public void create() {

        super.create();

        ((TextView) getBodyView()).setSingleLine();
    }

    @Override
    public void onDataChange(String event, Dictionary2 data) {

        super.onDataChange(event, data);

        if (notifyIfMatch("add", data, event)) {

            // Both operands go through ValueUtils.toFloat, so the stored result is a float even
            // when the field held an integer.
            setValue(ValueUtils.toFloat(getValue()) + ValueUtils.toFloat(data.get("value")));
        }

        if (notifyIfMatch("subtract", data, event)) {

            setValue(ValueUtils.toFloat(getValue()) - ValueUtils.toFloat(data.get("value")));
        }
    }
}
