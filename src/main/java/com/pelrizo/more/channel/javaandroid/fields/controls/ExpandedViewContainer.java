/*
 * Vertical column inside an expanded view. On attach and on every configuration change, it reloads
 * the screen insets into its owner and pads itself with them. It consumes touches that land within
 * its own screen rectangle.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;

class ExpandedViewContainer extends LinearLayout {
    final ExpandedView expandedView;

    ExpandedViewContainer(ExpandedView expandedView, Context context) {
        super(context);
        this.expandedView = expandedView;
    }

    private boolean isTouchInside(MotionEvent event, View view) {
        Rect bounds = new Rect();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        bounds.set(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        // Raw coordinates are relative to the screen, matching getLocationOnScreen; a null event
        // counts as outside.
        if (event != null) {
            return bounds.contains((int) event.getRawX(), (int) event.getRawY());
        }
        return false;
    }

    private void applyInsets() {
        this.expandedView.insets = DeviceUtils.getScreenInsets(getContext());
        // Portrait or small screens pad the top and bottom with the two inset values; otherwise
        // the second value goes to the right edge.
        if (DeviceUtils.isPortraitOrSmall(getContext())) {
            setPadding(0, this.expandedView.insets[0], 0, this.expandedView.insets[1]);
        } else {
            setPadding(0, this.expandedView.insets[0], this.expandedView.insets[1], 0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyInsets();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyInsets();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // expandedView.layout is this container, so touches inside it are consumed here instead of
        // being returned unhandled to the parent.
        if (isTouchInside(event, this.expandedView.layout)) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
