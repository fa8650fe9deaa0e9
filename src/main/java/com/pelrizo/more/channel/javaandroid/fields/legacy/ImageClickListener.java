/*
 * Click listener that opens the owning field's filter dialog, passing the image view given at
 * construction rather than the view that was clicked.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.view.View;
import android.widget.ImageView;

class ImageClickListener implements View.OnClickListener {

    final SearchableListField owner;

    final ImageView imageView;

    ImageClickListener(SearchableListField owner, ImageView imageView) {
        this.owner = owner;
        this.imageView = imageView;
    }

    @Override
    public void onClick(View v) {
        owner.showFilterDialog(imageView);
    }
}
