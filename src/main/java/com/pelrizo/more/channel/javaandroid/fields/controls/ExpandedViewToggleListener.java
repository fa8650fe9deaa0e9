/*
 * Click handler for the expanded view's close button; each click hides the panel if it is visible
 * and shows it otherwise.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.View;

class ExpandedViewToggleListener implements View.OnClickListener {
    final ExpandedView expandedView;

    ExpandedViewToggleListener(ExpandedView expandedView) {
        this.expandedView = expandedView;
    }

    @Override
    public void onClick(View v) {
        this.expandedView.toggle();
    }
}
