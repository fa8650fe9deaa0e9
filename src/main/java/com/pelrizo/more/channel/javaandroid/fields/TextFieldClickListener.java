/*
 * Click handler on a read-only TextField2's container that calls the field's fireAction.
 * TextField2 only installs it when the field is enabled.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

class TextFieldClickListener implements View.OnClickListener {
    final TextField2 owner;

    TextFieldClickListener(TextField2 owner) {
        this.owner= owner;
    }

    @Override
    public void onClick(View view) {
        this.owner.fireAction();
    }
}
