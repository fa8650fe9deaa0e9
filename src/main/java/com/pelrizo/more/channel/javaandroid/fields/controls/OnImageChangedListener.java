package com.pelrizo.more.channel.javaandroid.fields.controls;

/**
 * User instance can implement this interface to receive notification from TouchImageView when the image matrix changes.
 *
 */
public interface OnImageChangedListener {

    /**
     * Called on every delta that changes the current image matrix displayed
     * by TouchImageView.
     */
    void onImageChanged();
}
