package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.StringUtils;

public class PercentField extends NumericField {

    @Override
    public String getLabel() {

        return resolveKey("0000000111");
    }

    protected Double toDouble(Object value) {

        if (value != null) {

            if (value instanceof String) {

                // If it is a string, remove the "%" symbol before parsing.
                value = parseNumber(stripPercent((String) value));

            } else if (value instanceof Integer) {

                value = ((Integer) value).doubleValue();

            } else if (value instanceof Float) {

                value = ((Float) value).doubleValue();
            }

        } else {

            value = 0.0d;
        }

        return (Double) value;
    }

    @Override
    public String toText(Object value) {

        // Example: 0.25 reaches the numeric formatter as 25.0, and a read-only field shows the
        // formatted text followed by "%".
        String stringValue = super.toText(toDouble(value) * 100.0d);

        return !isEditable() ? stringValue + "%" : stringValue;
    }

    @Override
    public void onRefresh(Dictionary2 event) {

        if (isEditable()) {

            // After the base refresh the typed number is divided by 100, so entering 25 stores
            // 0.25.
            super.onRefresh(event);

            // The entered percentage is stored as a fraction.
            setValue(toDouble(getValue()) / 100.0d);
        }
    }

    protected String stripPercent(String s) {

        return StringUtils.replace(s, "%", "");
    }

    @Override
    public void setValue(Object value) {

        // A "%" in a string is removed before the base setValue, so "25%" arrives as "25".
        if (value instanceof String) {

            value = stripPercent((String) value);
        }

        super.setValue(value);
    }
}
