/*
 * Runnable that applies a value, its display text and virtual parameters to a RefField on its
 * thread, then refreshes the field's list.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.java.util.Dictionary2;

class ApplyValueTask  implements Runnable {
    final RefField owner;
    final Dictionary2 params;
    final Object value;
    final String text;

    ApplyValueTask(RefField owner, Dictionary2 params, Object value, String text) {
        this.owner = owner;
        this.params = params;
        this.value = value;
        this.text = text;
    }

    @Override
    public void run() {
        // Does nothing once the field is detached from its page.
        if(this.owner.getPage() != null) {
            this.owner.applyVirtualValues(this.params);
            // The value is stored before the text, and both before the list refresh, so the
            // refresh uses the new string value and editability.
            this.owner.setSuperValue(this.value);
            this.owner.text = this.text;
            this.owner.updateListAsync(this.owner.getStringValue(), this.owner.isEditable());
            // Cleared last, so the field ends unchanged even if the steps above set the flag.
            this.owner.changed = false;
        }
    }
}
