/*
 * Marks an overlay as dismissable once its enter animation ends; until then the close button,
 * backdrop and back-key handlers all ignore input, since each checks readyToDismiss.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.animation.Animation;

class EnterAnimationListener implements Animation.AnimationListener {
    final OverlayPresentation owner;

    EnterAnimationListener(OverlayPresentation overlayPresentation) {
        this.owner = overlayPresentation;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.owner.readyToDismiss = true;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
