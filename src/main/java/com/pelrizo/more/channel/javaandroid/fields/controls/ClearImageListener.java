/*
 * Click handler for the popup's delete button: it clears the preview's path and value, shows the
 * generic picture placeholder, sets the form field's value to null and dismisses the dialog.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.app.AlertDialog;
import android.view.View;

import com.pelrizo.more.channel.javaandroid.DrawableIds;

class ClearImageListener implements View.OnClickListener {

    final CameraImageField owner;
    final AlertDialog dialog;

    ClearImageListener(CameraImageField owner, AlertDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        owner.preview.setImagePath(null);
        owner.preview.setValue(null);
        owner.preview.setImageDrawable(owner.getContext().getResources().getDrawable(DrawableIds.icon_picture_generic_field));
        // Clears the form field as well as the preview, so the stored value matches what is shown.
        owner.getCurrentField().setValue(null);
        dialog.dismiss();
    }
}
