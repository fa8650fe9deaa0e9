/*
 * Finishes an animated overlay exit: backdrop clicks are switched off as the animation starts, and
 * when it ends the panel's held frame is cleared and the scene is popped.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.animation.Animation;

class ExitAnimationListener implements Animation.AnimationListener {
    final OverlayPresentation owner;

    ExitAnimationListener(OverlayPresentation overlayPresentation) {
        this.owner = overlayPresentation;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Needed because runAnimation sets fillAfter, which would otherwise keep the panel at the
        // animation's last frame.
        this.owner.panel.clearAnimation();
        this.owner.popScene();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.owner.backdrop.setClickable(false);
    }
}
