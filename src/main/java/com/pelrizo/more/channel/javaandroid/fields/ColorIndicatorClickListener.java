/*
 * Fires the color indicator field's action on click, but only while the field reports itself
 * enabled. Clicks while disabled do nothing.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

class ColorIndicatorClickListener implements View.OnClickListener {
    final ColorIndicatorField field;

    ColorIndicatorClickListener(ColorIndicatorField field) {
        this.field = field;
    }

    @Override
    public void onClick(View view) {
        if (field.getEnabled()) {
            field.fireAction();
        }
    }
}
