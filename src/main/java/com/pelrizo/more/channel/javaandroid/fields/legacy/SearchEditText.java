/*
 * Edit text that restarts the owning field's search timer on each text change, so the timer
 * finishes only once typing pauses.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.content.Context;
import android.widget.EditText;

class SearchEditText extends EditText {
    final SearchableListField owner;

    private boolean attachedToWindow;

    SearchEditText(SearchableListField owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attachedToWindow = true;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // Changes made before the view is attached, such as initial text, leave the timer alone,
        // and a null timer is skipped.
        if (this.attachedToWindow && owner.searchTimer != null) {
            owner.searchTimer.cancel();
            owner.searchTimer.start();
        }
    }
}
