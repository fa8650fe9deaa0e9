/*
 * Click listener that passes every clicked view to MenuView.handleTap, so one instance can serve
 * many views.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.View;

class ForwardClickListener implements View.OnClickListener {
    final MenuView android;

    ForwardClickListener(MenuView android) {
        this.android = android;
    }

    @Override
    public void onClick(View istop) {
        this.android.handleTap(istop);
    }
}
