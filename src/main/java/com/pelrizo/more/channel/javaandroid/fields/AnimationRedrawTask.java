/*
 * Shows the owning bar field's current bitmap in its body ImageView; each animation frame posts
 * one so the view is updated from its own message queue.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.widget.ImageView;

class AnimationRedrawTask implements Runnable {

    final BarAnimationListener listener;

    AnimationRedrawTask(BarAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ((ImageView) listener.owner.getBodyView()).setImageBitmap(listener.owner.barBitmap);
    }
}
