/*
 * Click handler that calls the owning SectionField's fireAction whatever view was clicked.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

class FallbackClickListener implements View.OnClickListener {
    final SectionField owner;

    FallbackClickListener(SectionField owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.fireAction();
    }
}
