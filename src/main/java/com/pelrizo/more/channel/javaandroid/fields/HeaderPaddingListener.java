package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Once the view is about to be drawn, pads its top by the header's extent so
 * that the content is displayed below the header.
 */
class HeaderPaddingListener implements ViewTreeObserver.OnPreDrawListener
{
    final SliderContainer header;
    final View view;

    HeaderPaddingListener(SliderContainer headerContainer, View view)
    {
        header = headerContainer;
        this.view = view;
    }

    @Override
    public boolean onPreDraw()
    {
        // Removing itself first makes this one-shot, so the padding is applied on the first
        // pre-draw only and not on every frame.
        view.getViewTreeObserver().removeOnPreDrawListener(this);
        // Top padding is the header's travel, e.g. maxTop 200 and minTop 50 give 150 px.
        view.setPadding(view.getPaddingLeft(), header.maxTop - header.minTop,
                view.getPaddingRight(), view.getPaddingBottom());
        return true;
    }
}
