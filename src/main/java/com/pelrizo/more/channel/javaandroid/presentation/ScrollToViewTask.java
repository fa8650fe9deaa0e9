/*
 * Scrolls the form's ScrollView to show newly expanded content. It does nothing when the container
 * is not a ScrollView or when the content already ends within it.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.widget.ScrollView;

class ScrollToViewTask implements Runnable {
    final ExpandToggleListener2 listener;

    ScrollToViewTask(ExpandToggleListener2 listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Element 1 of the returned array is taken as the content's top.
        int top = this.listener.form.layout.getSelectedIndices(this.listener.content)[1];
        int bottom = top + this.listener.content.getHeight();
        if (this.listener.form.layout.scrollContainer instanceof ScrollView) {
            ScrollView scroll = (ScrollView) this.listener.form.layout.scrollContainer;
            if (bottom > scroll.getHeight()) {
                if (this.listener.content.getHeight() < scroll.getHeight()) {
                    // Content shorter than the view: scroll by its overflow plus the margin, e.g.
                    // scrollY 100, bottom 900, height 800, margin 10 gives 210.
                    scroll.smoothScrollTo(0, (scroll.getScrollY() + (bottom - scroll.getHeight())) + this.listener.margin);
                } else {
                    // Content taller than the view: put its top just below the divider, less the
                    // margin.
                    scroll.smoothScrollTo(0, ((top + scroll.getScrollY()) - this.listener.div.getHeight()) - this.listener.margin);
                }
            }
        }
    }
}
