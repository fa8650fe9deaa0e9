package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.View;

/**
 * Click listener that does nothing; the modal root uses it so its clicks are consumed instead of
 * passing through.
 */
class NoOpClickListener implements View.OnClickListener {
    final ModalFragment owner;

    NoOpClickListener(ModalFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
    }
}
