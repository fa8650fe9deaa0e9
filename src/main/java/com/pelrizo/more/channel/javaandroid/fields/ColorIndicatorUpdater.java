/*
 * Puts the field's current bitmap into its ImageView, taken from the field's context.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.widget.ImageView;

class ColorIndicatorUpdater implements Runnable {
    final ColorIndicatorField field;

    ColorIndicatorUpdater(ColorIndicatorField field) {
        this.field = field;
    }

    @Override
    public void run() {
        ((ImageView) field.context).setImageBitmap(field.bitmap);
    }
}
