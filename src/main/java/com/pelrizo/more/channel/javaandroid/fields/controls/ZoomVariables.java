package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.widget.ImageView;

/**
 * Holds a zoom scale, its focus point and the scale type of a TouchImageView.
 *
 */
class ZoomVariables {

    final TouchImageView view;

    /**
     * These fields are public and mutable. Nothing here checks the scale against the view's zoom
     * limits.
     */
    public float scale;
    public float focusX;
    public float focusY;
    public ImageView.ScaleType scaleType;

    public ZoomVariables(final TouchImageView view, float scale, float focusX, float focusY, ImageView.ScaleType scaleType) {
        this.view = view;
        this.scale = scale;
        this.focusX = focusX;
        this.focusY = focusY;
        this.scaleType = scaleType;
    }
}
