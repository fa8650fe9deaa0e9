/*
 * Date-only variant of DateTimeField: it switches the picker to date mode and shows values without
 * a time.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.util.java.ValueUtils;

public class DateField extends DateTimeField
{
    @Override
    public String getLabel()
    {
        return resolveKey("0000000070");
    }

    /**
     * Set before super.initFromProperties so the mode is in place whenever the picker is built.
     */
    @Override
    public void initFromProperties(Dictionary2 ctrlInfo, Dictionary2 ctrlAttr, FlowForm form, Dictionary2 formentry)
    {
        // date-only input
        inputMode = com.pelrizo.more.channel.javaandroid.fields.controls.DateTimeField.MODE_DATE;
        super.initFromProperties(ctrlInfo, ctrlAttr, form, formentry);
    }

    /**
     * Null or an empty string gives an empty string. Anything else becomes a DateTime formatted
     * with the field format, or as yyyy-MM-dd when none is set, so a time stamp shows only its
     * day.
     */
    @Override
    public String toText(Object value)
    {

        if (value == null || value instanceof String && ((String) value).length() == 0)
            return "";

        if (format != null) {
            return ValueUtils.toDateTime(value).toString(format);
        }

        return ValueUtils.toDateTime(value).toString("yyyy-MM-dd");
    }
}
