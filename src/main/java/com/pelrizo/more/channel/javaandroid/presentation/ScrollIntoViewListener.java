package com.pelrizo.more.channel.javaandroid.presentation;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ScrollView;

/**
 * Animation listener that, when an item's animation starts, scrolls the enclosing ScrollView so
 * the item's bottom edge is visible.
 */
class ScrollIntoViewListener implements Animation.AnimationListener {
    final AccordionPresenter owner;
    final View view;

    ScrollIntoViewListener(AccordionPresenter owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        try {
            // The ScrollView is taken as the direct parent of the presenter's item container; any
            // failure here, such as a different parent type, is only logged.
            ScrollView sv = (ScrollView)owner.itemContainer.getParent();
            int viewY = view.getBottom();

            // Scrolls only when the bottom lies below the visible window; with height 800, scrollY
            // 200 and bottom 1100, 1100 > 1000 gives scrollTo(0, 300).
            if(viewY > sv.getHeight() + sv.getScrollY()) {
                sv.scrollTo(0, viewY - sv.getHeight());
            }
        } catch (Exception exp) {
            Log.e("MORE", exp.toString());
        }
    }
    @Override
    public void onAnimationEnd(Animation animation) {}
    @Override
    public void onAnimationRepeat(Animation animation) {}
}
