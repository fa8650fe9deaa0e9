/*
 * Runs the owning field's filter again, then changes a filter icon to show whether filter values
 * exist. For the inline filter type the icon is tinted, or its tint is removed and the plain
 * magnifier image restored. For any other type one of two filter images is swapped in.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.graphics.Color;
import android.widget.ImageView;
import com.pelrizo.more.channel.javaandroid.ColorIds;
import com.pelrizo.more.channel.javaandroid.DrawableIds;

class IconUpdateTask implements Runnable {

    final SearchableListField owner;

    final ImageView imageView;

    IconUpdateTask(SearchableListField owner, ImageView imageView) {
        this.owner = owner;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        owner.filterApplied = false;
        owner.executeFilter();

        boolean mode = "inline".equals(owner.filterType);

        // hasFilterValues is read after executeFilter has run, so the icon shows the state the
        // filter leaves.
        if (owner.hasFilterValues()) {

            if (mode) {
                imageView.setColorFilter(owner.getContext().getResources().getColor(ColorIds.splash_screen_background_start));
            } else {
                imageView.setImageResource(DrawableIds.icon_filter_selected);
            }
        } else {

            if (mode) {
                // A transparent colour undoes the tint set while filter values existed.
                imageView.setColorFilter(Color.TRANSPARENT);
                imageView.setImageResource(DrawableIds.magnifying_glass_advanced);
            } else {
                imageView.setImageResource(DrawableIds.icon_filter_unselected);
            }
        }
    }
}
