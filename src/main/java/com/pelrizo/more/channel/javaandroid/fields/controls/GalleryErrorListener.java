/*
 * Button listener for the gallery error message box; its empty handler adds nothing to what the
 * dialog itself does.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.DialogInterface;

class GalleryErrorListener implements DialogInterface.OnClickListener {

    final GalleryResultListener picker;

    GalleryErrorListener(final GalleryResultListener picker) {
        this.picker = picker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

}
