/*
 * Click listener for the modal header's back arrow; it hands the click to the goBack method of the
 * full-screen view that owns the modal.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final ModalFragment owner;

    BackClickListener(ModalFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.owner.goBack();
    }
}
