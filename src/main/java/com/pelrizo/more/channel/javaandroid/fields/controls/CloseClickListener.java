/*
 * Click listener that forwards any click to the fullscreen fragment it was built with, so that
 * fragment closes its fullscreen view.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final FullscreenFragment fragment;

    CloseClickListener(final FullscreenFragment pFragment) {
        fragment = pFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.closeFullscreen();
    }
}
