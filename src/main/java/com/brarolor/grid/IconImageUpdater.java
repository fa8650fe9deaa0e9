/*
 * Runnable that puts the circle icon field's current bitmap into the given image view when run.
 */
package com.brarolor.grid;

import android.widget.ImageView;

class IconImageUpdater implements Runnable {
    final CircleIconField owner;
    final ImageView imageView;

    IconImageUpdater(CircleIconField owner, ImageView imageView) {
        this.owner = owner;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        this.imageView.setImageBitmap(owner.bitmap);
    }
}
