/*
 * Records the device shape when window insets are applied: round insets mark a round watch, all
 * others a rectangular watch, stored in MOREActivity's shared static device type; insets pass
 * through unchanged.
 */
package com.pelrizo.more.channel.javaandroid.presentation.control;

import android.view.View;
import android.view.WindowInsets;

class WindowInsetsListener implements View.OnApplyWindowInsetsListener {
    final MOREActivity activity;

    WindowInsetsListener(MOREActivity activity) {
        this.activity = activity;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
        if (insets.isRound()) {
            // Running on a round watch
            MOREActivity.deviceType = MOREActivity.DeviceType.WATCH_ROUND;
        } else {
            MOREActivity.deviceType = MOREActivity.DeviceType.WATCH_RECTANGLE;
        }
        return insets;
    }
}
