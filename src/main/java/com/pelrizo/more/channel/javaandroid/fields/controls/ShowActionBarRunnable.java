/*
 * Runnable that shows the given activity's support action bar when it has one. FullscreenFragment
 * posts it to the main thread when leaving fullscreen, restoring the bar it hid.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import com.pelrizo.more.channel.javaandroid.presentation.control.MOREActivity;

class ShowActionBarRunnable implements Runnable {
    final FullscreenFragment fragment;

    final MOREActivity activity;

    ShowActionBarRunnable(final FullscreenFragment pFragment,
                          final MOREActivity pActivity) {
        fragment = pFragment;
        activity = pActivity;
    }

    @Override
    public void run() {
        if (activity.getSupportActionBar() != null)
            activity.getSupportActionBar().show();
    }
}
