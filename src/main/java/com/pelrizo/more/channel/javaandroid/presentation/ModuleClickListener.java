/*
 * Handles clicks in AccordionPresenter using the view's tag as a string, so a null tag becomes
 * "null". Tags starting with "module_" toggle their section. Any other tag is reported only when a
 * listener is set: the current indicator is reset to the left arrow, a badge update is posted when
 * itemLayouts has no entry for the tag, and the id and its itemLayouts value are passed to
 * onPairChanged.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.View;

class ModuleClickListener implements View.OnClickListener {
    final AccordionPresenter owner;

    ModuleClickListener(AccordionPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        String id = ""+view.getTag();

        if(id.startsWith("module_")) {
            owner.toggleSection(view);
        } else if(owner.listener != null) {
            if (owner.currentIndicator != null) {
                owner.currentIndicator.setImageBitmap(owner.arrowLeft);
            }
            if (owner.itemLayouts.get(id) == null) {
                owner.postBadgeUpdate(id, view.findViewById(Integer.parseInt("9876")));
            }
            owner.listener.onPairChanged(id, (String) owner.itemLayouts.get(id));
        }
    }
}
