package com.pelrizo.more.channel.javaandroid.fields.controls;

import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.StringUtils;

/**
 * Runs on the UI thread after setImage(String). A non-empty path is loaded with
 * UiHelper.loadScaledBitmap using bounds 0 and 0; a null or empty path is passed unchanged to
 * setImagePath.
 */
class SetImagePathRunnable implements Runnable {

    final AttachmentControl control;
    final String path;

    SetImagePathRunnable(final AttachmentControl control, final String path) {
        this.control = control;
        this.path = path;
    }

    @Override
    public void run() {

        if (!StringUtils.isNullOrEmpty(path)) control.preview.setImageBitmap(UiHelper.loadScaledBitmap(path, 0, 0));
        else control.preview.setImagePath(path);

    }
}
