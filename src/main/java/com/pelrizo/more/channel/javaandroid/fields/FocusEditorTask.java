/*
 * Runnable, queued by TextFieldBlock.onLayout, that asks the block's body view, cast to
 * RichEditText, to take focus from touch.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.more.channel.javaandroid.fields.controls.RichEditText;

class FocusEditorTask  implements Runnable{
    final TextFieldBlock owner;

    FocusEditorTask(TextFieldBlock owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ((RichEditText)this.owner.context).requestFocusFromTouch();
    }
}
