/*
 * Click handler on an editable TextField2's container that calls the field's onLayout, which posts
 * a ShowKeyboardTask, so tapping the row brings up the keyboard.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

class OpenEditorClickListener implements View.OnClickListener {
    final TextField2 owner;

    OpenEditorClickListener(TextField2 owner) {
        this.owner= owner;
    }

    @Override
    public void onClick(View view) {
        this.owner.onLayout();
    }
}
