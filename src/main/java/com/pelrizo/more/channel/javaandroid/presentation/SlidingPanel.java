/*
 * Panel container that asks its OverlayPresentation to recompute layout whenever it is attached to
 * a window or the configuration changes; SliderPresentation uses this to reset the panel's left
 * margin.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.LinearLayout;

class SlidingPanel extends LinearLayout {
    final OverlayPresentation owner;

    SlidingPanel(OverlayPresentation overlayPresentation, Context context) {
        super(context);
        this.owner = overlayPresentation;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.owner.updateLayout();
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        this.owner.updateLayout();
    }
}
