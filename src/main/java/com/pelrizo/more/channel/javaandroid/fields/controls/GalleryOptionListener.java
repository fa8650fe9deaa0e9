/*
 * Click handler for the popup's gallery button: it dismisses the shared dialog, then calls
 * pickFile on the owning field.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.app.AlertDialog;
import android.view.View;

class GalleryOptionListener implements View.OnClickListener {

    final CameraImageField owner;
    final AlertDialog dialog;

    GalleryOptionListener(CameraImageField owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        owner.pickFile();
    }
}
