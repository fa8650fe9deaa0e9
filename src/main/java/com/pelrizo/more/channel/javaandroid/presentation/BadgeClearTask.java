package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.View;

import com.pelrizo.more.channel.javaandroid.fields.controls.BadgeView;

/**
 * Runs on its owner's MenuView. It expands the group named by istop, then clears the view's
 * marker: a BadgeView gets count 0, and any other view is hidden (View.GONE).
 */
class BadgeClearTask implements Runnable {
    final View android;
    final String istop;
    final MenuView value;

    BadgeClearTask(MenuView value, String istop, View android) {
        this.value = value;
        this.istop = istop;
        this.android = android;
    }

    @Override
    public void run() {
        this.value.expandGroup(this.istop);
        if (this.android != null) {
            if (this.android instanceof BadgeView) {
                ((BadgeView) this.android).setBadge(0);
            } else {
                this.android.setVisibility(View.GONE);
            }
        }
    }
}
