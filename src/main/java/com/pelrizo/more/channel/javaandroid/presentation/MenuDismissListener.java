/*
 * Click listener on FloatingMenuPanel's dim view that starts the menu's fade-out hide when the
 * uncovered lower area is tapped.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.View;

class MenuDismissListener implements View.OnClickListener {
    final FloatingMenuPanel owner;

    MenuDismissListener(FloatingMenuPanel owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.hideSideMenu();
    }
}
