/*
 * Shows the ImageField's indicator bitmap in the given ImageView after drawImage has drawn onto
 * it; drawImage posts it through runLater.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.widget.ImageView;

class ImageViewRefresher implements Runnable {

    final ImageField owner;
    final ImageView imageView;

    ImageViewRefresher(ImageField owner, ImageView imageView) {
        this.owner = owner;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        imageView.setImageBitmap(owner.bitmap);
    }
}
