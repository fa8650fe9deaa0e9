/*
 * Click handler for an accordion section header, showing only the scroll wrapper tied to that
 * header.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;
import android.view.ViewGroup;

class AccordionClickListener implements View.OnClickListener {

    final ViewGroup target;
    final AccordionField owner;

    AccordionClickListener(AccordionField owner, ViewGroup target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        for (int ndx = 0; ndx < owner.sections.count(); ndx++) {
            View section = (View)owner.sections.get(ndx);
            section.setVisibility(View.GONE);
        }
        // Shown last so the target stays visible even though the loop above also hid it.
        target.setVisibility(View.VISIBLE);
    }
}
