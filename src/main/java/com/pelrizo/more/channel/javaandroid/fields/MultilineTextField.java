/*
 * Multi-line text field that is always read-only and always valid, with no required-state updates;
 * with label style 5 it shows the field name as its text.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.widget.TextView;

public class MultilineTextField extends TextField2 {

    @Override
    public String getLabel() {

        return resolveKey("0000000119");
    }

    @Override
    protected Object createBody() {

        TextView field = (TextView) super.createBody();

        field.setSingleLine(false);

        return field;
    }

    @Override
    public void onInit() {

        super.onInit();

        if (getLabelStyle() == 5) {

            ((TextView) getBodyView()).setText(toText(getName()));
        }
    }

    @Override
    public boolean isEditable() {

        return false;
    }

    @Override
    public boolean isValid() {

        return true;
    }

    @Override
    public void updateRequiredState() {

    }

    @Override
    public void setValue(Object value) {

        // A null value falls back to the field name when the label style is 5 or the
        // uiResourceCode property resolves to bytes.
        if (value == null && (getLabelStyle() == 5 || getBytes(getProperty("uiResourceCode")) != null)) {

            value = getName();
        }

        super.setValue(value);
    }
}
