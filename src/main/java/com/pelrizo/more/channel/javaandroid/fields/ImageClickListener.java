/*
 * Click listener that opens the owner's filter dialog, passing the ImageView given at construction
 * rather than the clicked view.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;
import android.widget.ImageView;

class ImageClickListener implements View.OnClickListener {
    final AbstractListField owner;
    final ImageView imageView;

    ImageClickListener(AbstractListField owner, ImageView imageView) {
        this.owner = owner;
        this.imageView = imageView;
    }

    @Override
    public void onClick(View v) {
        owner.showFilterDialog(imageView);
    }
}
