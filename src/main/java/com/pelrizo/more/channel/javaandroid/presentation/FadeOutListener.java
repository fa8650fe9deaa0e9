package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides an accordion section once its fade-out ends, so the closed section takes no space.
 */
class FadeOutListener implements Animation.AnimationListener {
    final AccordionPresenter owner;
    final View section;

    FadeOutListener(AccordionPresenter owner, View section) {
        this.owner = owner;
        this.section = section;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        section.setVisibility(View.GONE);
    }
}
