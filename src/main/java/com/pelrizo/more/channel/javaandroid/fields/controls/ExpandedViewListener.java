/*
 * Receives onHide and onShow after the panel's animations end or are cancelled.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

public interface ExpandedViewListener {
    void onHide();

    void onShow();

    ExpandedView getExpandedView();
}
