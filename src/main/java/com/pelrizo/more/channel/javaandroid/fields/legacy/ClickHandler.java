/*
 * Click listener that opens a new dialog on the owning field, giving it a callback that creates an
 * item from the dialog's result.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.view.View;

class ClickHandler implements View.OnClickListener {

    final SearchableListField owner;

    ClickHandler(SearchableListField owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.showNewDialog(new ClickResultCallback(this));
    }
}
