/*
 * Checks whether the source field's current value still appears, under the source key, among the
 * entries of its list filtered by an empty string. If no entry matches, it queues a ClearValueTask
 * on the owner through runLater, which sets the source's value to null.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;

class ClearMissingValueTask  implements Runnable{
    final RefField owner;
    final RefField source;

    ClearMissingValueTask(RefField owner, RefField source) {
        this.owner = owner;
        this.source = source;
    }

    @Override
    public void run() {
        Sequence entries = this.source.filterList("");
        boolean found = false;

        for(int index = 0; index < entries.count(); ++index) {
            String entryValue = (String)((Dictionary2)entries.get(index)).get(this.source.getKey());
            // Entries with no value under the key never match, and the first match ends the
            // search.
            if(entryValue != null && entryValue.equals(this.source.getValue())) {
                found = true;
                break;
            }
        }

        // the current value is no longer among the entries, so clear it
        if(!found) {
            this.owner.runLater(new ClearValueTask(this));
        }

    }
}
