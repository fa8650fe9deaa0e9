/*
 * Makes a click on the section header act like a click on its collapse button.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

class HeaderClickListener implements View.OnClickListener {
    final SectionField owner;

    HeaderClickListener(SectionField owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.collapseButton.performClick();
    }
}
