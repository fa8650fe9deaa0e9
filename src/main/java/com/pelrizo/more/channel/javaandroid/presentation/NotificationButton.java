package com.pelrizo.more.channel.javaandroid.presentation;

import android.content.Context;
import android.content.res.Configuration;

import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;

/**
 * Button for the notification fragment that moves the floating button back to the bottom-right
 * corner when the configuration changes.
 */
class NotificationButton extends android.widget.Button {
    final NotificationFragment owner;

    NotificationButton(NotificationFragment owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The button sits one size in from the right and bottom edges; with a 1080px-wide screen
        // and a 150px size, x = 930.
        owner.floatingButton.setX(DeviceUtils.getScreenSizePx(getContext()).x - owner.size);
        owner.floatingButton.setY(DeviceUtils.getScreenSizePx(getContext()).y - owner.size);
    }
}
