/*
 * Countdown whose only work is in onFinish, so just the total duration matters. When it finishes
 * it fades out the owner's balloon, lets FadeOutEndListener hide the balloon at the end of the
 * animation, and cancels the owner's hideTimer.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.os.CountDownTimer;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

class FadeOutTimer extends CountDownTimer {
    final UILayoutFloatingAction owner;

    FadeOutTimer(UILayoutFloatingAction owner, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
    }
    
    @Override
    public void onTick(long millisUntilFinished) {
    }
    
    @Override
    public void onFinish() {
        Animation fadeOut = AnimationUtils.loadAnimation(owner.getContext(), android.R.anim.fade_out);
        fadeOut.setAnimationListener(new FadeOutEndListener(this));
        owner.balloonView.startAnimation(fadeOut);
        // Cancelling hideTimer stops any pending hide countdown from starting a second fade on the
        // same balloon.
        if(owner.hideTimer != null)
            owner.hideTimer.cancel();
    }
}
