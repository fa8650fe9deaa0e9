/*
 * Container layout for a spacer field that, when auto-hide is on, shows or hides the spacer's
 * container by the screen's size in whole inches. The check runs when the view is attached to a
 * window and again after each configuration change, such as a rotation.
 */
package com.brarolor.grid;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

class AutoHideLayout extends LinearLayout {
    final SpacerField owner;
    final boolean autoHide;

    AutoHideLayout(SpacerField owner, Context context, boolean autoHide) {
        super(context);
        this.owner = owner;
        this.autoHide = autoHide;
    }

    private void updateVisibility() {
        if (this.owner.isVisible() && !this.owner.isCompact() && this.autoHide) {
            DisplayMetrics metrics = this.getContext().getResources().getDisplayMetrics();

            int density = metrics.densityDpi;
            // Integer division gives whole inches per side, so 1080 x 1920 px at 420 dpi yields 2
            // and 4; the smaller value, 2, is not above 3, so the container is hidden.
            int maxDimension = Math.min(metrics.widthPixels / density,
                    metrics.heightPixels / density);

            this.owner.getContainer().setVisibility(maxDimension > 3 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateVisibility();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateVisibility();
    }
}
