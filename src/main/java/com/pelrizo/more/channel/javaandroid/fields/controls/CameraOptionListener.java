/*
 * Click handler for the popup's camera button: it dismisses the shared dialog, then starts a
 * capture on the owning field.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.app.AlertDialog;
import android.view.View;

class CameraOptionListener implements View.OnClickListener {

    final CameraImageField owner;
    final AlertDialog dialog;

    CameraOptionListener(CameraImageField owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        owner.startCamera();
    }
}
