/*
 * Backdrop container that pads itself by the screen insets each time it is attached to a window or
 * the configuration changes. Only a standalone overlay (not attachedToHost) re-reads the insets; a
 * hosted one keeps the zero pair set in createLayouts, so its padding stays zero.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.FrameLayout;

import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;

class InsetFrameLayout extends FrameLayout {
    final OverlayPresentation owner;

    InsetFrameLayout(OverlayPresentation overlayPresentation, Context context) {
        super(context);
        this.owner = overlayPresentation;
    }

    private void applyInsets() {
        if (!this.owner.attachedToHost) {
            this.owner.insets = DeviceUtils.getScreenInsets(getContext());
        }
        // insets[0] always pads the top; insets[1] pads the bottom when
        // DeviceUtils.isPortraitOrSmall holds and the right otherwise, e.g. {24, 48} gives top 24
        // and bottom 48, or top 24 and right 48.
        if (DeviceUtils.isPortraitOrSmall(getContext())) {
            setPadding(OverlayPresentation.ZERO_VALUE, this.owner.insets[OverlayPresentation.ZERO_VALUE], OverlayPresentation.ZERO_VALUE, this.owner.insets[1]);
        } else {
            setPadding(OverlayPresentation.ZERO_VALUE, this.owner.insets[OverlayPresentation.ZERO_VALUE], this.owner.insets[1], OverlayPresentation.ZERO_VALUE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyInsets();
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        applyInsets();
    }
}
