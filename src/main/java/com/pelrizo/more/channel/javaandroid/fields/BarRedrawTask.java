/*
 * Shows the bar field's bitmap in its body ImageView; animateTo posts it after drawing the
 * background and label, before the bar starts animating.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.widget.ImageView;

class BarRedrawTask implements Runnable {

    final HorizontalBarField owner;

    BarRedrawTask(HorizontalBarField owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ((ImageView) owner.getBodyView()).setImageBitmap(owner.barBitmap);
    }
}
