/*
 * Text field for phone numbers: an editable control gets the phone input type, and a read-only one
 * turns phone numbers in its text into links drawn in the field's text colour.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.text.InputType;
import android.text.util.Linkify;
import android.widget.TextView;

public class PhoneField  extends TextField2 {

    @Override
    public String getLabel() {

        return resolveKey("0000000086");
    }

    @Override
    public void onInit() {

        super.onInit();

        TextView control = (TextView) context;

        if (isEditable()) {

            control.setInputType(InputType.TYPE_CLASS_PHONE);

        } else {

            control.setAutoLinkMask(Linkify.PHONE_NUMBERS);
            control.setLinkTextColor(textColor);
        }
    }
}
