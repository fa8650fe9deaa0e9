/*
 * EditText that cancels and restarts the owner's refreshTimer on every text change, so each edit
 * starts the timer over.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;
import android.widget.EditText;

class DebouncedEditText extends EditText {

    private boolean attachedToWindow;
    final AbstractListField owner;
    DebouncedEditText(AbstractListField owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        // Changes made before the view is first attached are ignored, including any raised while
        // the EditText constructor runs and owner is still unset; once set, the flag stays true.
        if(attachedToWindow && owner.refreshTimer != null) {
            owner.refreshTimer.cancel();
            owner.refreshTimer.start();
        }
    }
}
