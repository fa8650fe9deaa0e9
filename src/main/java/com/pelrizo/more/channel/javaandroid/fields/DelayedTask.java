/*
 * Background runnable that waits until the owning TextField2 has gone more than 500 ms without a
 * change, then posts the given task back through the field's postLater.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.java.util.DateTime;

class DelayedTask implements Runnable {
    final TextField2 owner;
    final Runnable task;

    DelayedTask(TextField2 owner, Runnable task) {
        this.owner= owner;
        this.task= task;
    }

    @Override
    public void run() {
        try {
            // lastChange is read again on each pass, so further edits keep extending the wait; the
            // check repeats every 200 ms.
            while (DateTime.now().totalMilliseconds() - this.owner.lastChange.totalMilliseconds() <= 500) {
                Thread.sleep(200);
            }
            // An interrupt while sleeping ends the wait without posting the task.
            this.owner.postLater(task);
        } catch (InterruptedException e) {

        }

    }
}
