/*
 * Integer text field built on the arithmetic field. Editable views take signed digits, display
 * text is resolved through PresentationHolder with the field's key format or "number", and
 * non-null values are stored as ints.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.text.InputType;
import android.widget.TextView;
import com.pelrizo.more.channel.javaandroid.presentation.PresentationHolder;
import com.pelrizo.more.util.java.ValueUtils;

public class IntegerField extends ArithmeticField {

    @Override
    public String getLabel() {

        return resolveKey("0000000069");
    }

    @Override
    public void onInit() {

        super.onInit();

        TextView control = (TextView) context;

        if (isEditable()) {

            control.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }
    }

    @Override
    public String toText(Object value) {

        String format = "0000000069";

        if ("number".equals(getProperty("format"))) {

            format = "number";
        }

        return PresentationHolder.resolve(format, null, value, formValues);
    }

    @Override
    public void create() {

        // Put into properties before super.create() so they are already in place while it runs.
        properties.put("autocapitalization", false);
        properties.put("autocorrection", false);

        super.create();
    }

    @Override
    public void setValue(Object newValue) {

        // Because null is never an instance of String, this branch is taken only when newValue is
        // null; every other value, an empty string included, goes through ValueUtils.toInt.
        if (newValue == null && (!(newValue instanceof String) || ((String) newValue).length() <= 0)) {

            super.setValue(newValue);

        } else {

            super.setValue(ValueUtils.toInt(newValue));
        }
    }
}
