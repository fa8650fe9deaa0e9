/*
 * Gives ViewPager pages a zoom-out look: pages more than one position away become transparent.
 * Nearer pages shrink toward 85% and fade toward 50% opacity as they leave the centre, and are
 * shifted back toward it.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScalePageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85F;
    private static final float MIN_ALPHA = 0.5F;

    final PagedContainer owner;

    public ScalePageTransformer(PagedContainer pagedContainer)
    {
        owner = pagedContainer;
    }

    public void transformPage(View view, float position)
    {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        if (position < -1F)
        {
            view.setAlpha(0F);
            return;
        } 

        if (position > 1F)
        {
            view.setAlpha(0F);
            return;
        }
            
        // At position 0.5, 1 - 0.5 is below 0.85, so scale is 0.85 and alpha 0.5; at 0.1 scale is
        // 0.9 and alpha is 0.5 + 0.05 / 0.15 * 0.5, about 0.667.
        float scaleFactor = Math.max(MIN_SCALE, 1F - Math.abs(position));
        float vertMargin = pageHeight * (1F - scaleFactor) / 2F;
        float horzMargin = pageWidth * (1F - scaleFactor) / 2F;

        // Pages on the left move right and pages on the right move left, by the horizontal margin
        // less half the vertical one.
        if (position < 0F)
            view.setTranslationX(horzMargin - vertMargin / 2F);
        else
            view.setTranslationX(-horzMargin + vertMargin / 2F);

        view.setScaleX(scaleFactor);
        view.setScaleY(scaleFactor);

        view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1F - MIN_SCALE) * (1F - MIN_ALPHA));
    }
}
