/*
 * Runs after the bar view attaches: marks the field ready, sizes its bitmap to the view, then
 * re-applies the stored value so the first animation starts.
 */
package com.pelrizo.more.channel.javaandroid.fields;

class BarAttachTask implements Runnable {

    final BarImageView view;

    BarAttachTask(BarImageView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.owner.ready = true;
        view.owner.initBitmap();
        view.owner.setValue(view.owner.getValue());
    }
}
