/*
 * Click handler for the image preview: it sets the delete button's visibility for the current
 * value, then sizes, places and shows the picker dialog.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

class PickerClickListener implements View.OnClickListener {

    final CameraImageField owner;
    final LinearLayout layout;
    final ImageButton button;
    final AlertDialog dialog;

    PickerClickListener(CameraImageField owner, LinearLayout layout, ImageButton button, AlertDialog dialog) {
        this.owner = owner;
        this.layout = layout;
        this.button = button;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Runs before showDialog, so the delete button matches the current value when the popup
        // appears.
        owner.updateClearButton(layout, button);
        owner.showDialog(dialog, layout);
    }
}
