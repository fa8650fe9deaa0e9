/*
 * Hands a loaded attachment record, or null when none was found, back to the owning ImageField's
 * setValue on the thread that runLater uses.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.java.util.Dictionary2;

class ImageSetTask implements Runnable {

    final ImageLoadTask task;
    final Dictionary2 result;

    ImageSetTask(ImageLoadTask task, Dictionary2 result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        task.owner.setValue(result);
    }
}
