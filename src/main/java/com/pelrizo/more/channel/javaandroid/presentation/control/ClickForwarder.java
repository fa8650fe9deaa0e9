/*
 * Click listener that passes each clicked View to a Consumer; ClickableImageView.setClick installs
 * one only for a non-null handler.
 */
package com.pelrizo.more.channel.javaandroid.presentation.control;

import android.view.View;

import com.pelrizo.java.util.Consumer;

/**
 * Forwards <tt>ClickableImageView</tt> click events
 * @hidden
 */
class ClickForwarder implements View.OnClickListener {
    final ClickableImageView owner;
    final Consumer handler;

    ClickForwarder(ClickableImageView owner, Consumer handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public void onClick(View view) {
        // The consumer receives the clicked view, not the owner field.
        this.handler.accept(view);
    }
}
