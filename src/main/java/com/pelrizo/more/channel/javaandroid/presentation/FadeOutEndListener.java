/*
 * Animation listener that sets the owner's balloon view to GONE once its fade-out ends, so the
 * faded view stops taking layout space and touches.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.View;
import android.view.animation.Animation;

class FadeOutEndListener implements Animation.AnimationListener {
    final FadeOutTimer timer;

    FadeOutEndListener(FadeOutTimer timer) {
        this.timer = timer;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        timer.owner.balloonView.setVisibility(View.GONE);
    }
}
