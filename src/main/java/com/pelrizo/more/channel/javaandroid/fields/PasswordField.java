/*
 * Password text field: autocapitalization and autocorrection are put into properties before
 * super.onInit(), and an editable control masks its text and submits through
 * PasswordEditorActionListener on Done.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.text.method.PasswordTransformationMethod;
import com.pelrizo.more.channel.javaandroid.fields.controls.LimitedEditText;

public class PasswordField extends TextField2 {

    @Override
    public String getLabel() {

        return resolveKey("0000000092");
    }

    @Override
    public void onInit() {

        properties.put("autocapitalization", false);
        properties.put("autocorrection", false);

        super.onInit();

        if (isEditable()) {

            LimitedEditText control = (LimitedEditText) context;

            control.setTransformationMethod(new PasswordTransformationMethod());

            control.setInputType(134);
            control.setOnEditorActionListener(new PasswordEditorActionListener(this));
        }
    }
}
