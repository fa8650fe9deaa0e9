/*
 * Click listener that opens fullscreen mode on the ExpandableImageView it was built with,
 * whichever view was clicked.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.View;

class FullscreenClickListener implements View.OnClickListener {
    final ExpandableImageView owner;

    FullscreenClickListener(final ExpandableImageView pOwner) { owner = pOwner;}

    @Override
    public void onClick(View v) {
        owner.openFullscreen();
    }
}
