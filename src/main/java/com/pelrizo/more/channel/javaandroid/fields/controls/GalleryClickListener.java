/*
 * Click handler that asks the owning field layout to open its gallery when the gallery button is
 * tapped.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.View;

class GalleryClickListener implements View.OnClickListener {

    final FieldLayoutBase owner;

    GalleryClickListener(FieldLayoutBase videocaptureview) {
        this.owner = videocaptureview;
    }

    public void onClick(View v) {
        owner.openGallery();
    }
}
