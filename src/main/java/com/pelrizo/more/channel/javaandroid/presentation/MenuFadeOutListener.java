/*
 * Completes FloatingMenuPanel's hide: when the fade-out finishes it sets the menu container and
 * the dim view GONE, so neither draws nor catches clicks until showSideMenu shows them again.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.View;
import android.view.animation.Animation;

class MenuFadeOutListener implements Animation.AnimationListener {
    final FloatingMenuPanel owner;

    MenuFadeOutListener(FloatingMenuPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        owner.sideMenuContainer.setVisibility(View.GONE);
        owner.dimView.setVisibility(View.GONE);
    }
}
