/*
 * Re-runs the owner's filter with filterApplied cleared first, then refreshes the filter icon from
 * hasFilterValue. For the "inline" filter type it either tints the icon or restores the plain
 * magnifying glass. For any other type it swaps between the selected and unselected filter
 * drawables.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.graphics.Color;
import android.widget.ImageView;

import com.pelrizo.more.channel.javaandroid.ColorIds;
import com.pelrizo.more.channel.javaandroid.DrawableIds;

class FilterIconUpdater implements Runnable {

    final AbstractListField owner;
    final ImageView icon;

    FilterIconUpdater(AbstractListField owner, ImageView icon) {
        this.owner = owner;
        this.icon = icon;
    }

    @Override
    public void run() {
        owner.filterApplied = false;
        owner.runFilter();

        // Any filterType other than exactly "inline", including null, takes the drawable-swap
        // branches.
        boolean isInline = "inline".equals(owner.filterType);
        if(owner.hasFilterValue()) {
            if(isInline) {
                icon.setColorFilter(owner.getContext().getResources().getColor(ColorIds.splash_screen_background_start));
            }
            else {
                icon.setImageResource(DrawableIds.icon_filter_selected);
            }
        }
        else {
            if(isInline) {
                // A transparent colour filter hides the tint set while a filter value existed.
                icon.setColorFilter(Color.TRANSPARENT);
                icon.setImageResource(DrawableIds.magnifying_glass_advanced);
            }
            else {
                icon.setImageResource(DrawableIds.icon_filter_unselected);
            }
        }
    }
}
