/*
 * Click handler that calls the owning SectionField's fireCreateAction for any clicked view.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

class ActivateClickListener implements View.OnClickListener {
    final SectionField owner;

    ActivateClickListener(SectionField owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.fireCreateAction();
    }
}
