/*
 * Writes its text into the owner's control and invalidates the control so it redraws; when
 * notifyParent is set, it also refreshes the owner's container, which is then cast to a FieldView.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.widget.TextView;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldView;

/**
 * Used by {@link RefField}.
 */
class TextUpdater implements Runnable {

    final RefField owner;
    final String text;
    final boolean notifyParent;

    TextUpdater(RefField owner, String text, boolean notifyParent) {

        this.owner = owner;
        this.text = text;
        this.notifyParent = notifyParent;
    }

    @Override
    public void run() {

        TextView control = (TextView) owner.context;

        control.setText(text);
        control.invalidate();

        if (notifyParent) {

            ((FieldView) owner.container).refresh();
        }
    }
}
