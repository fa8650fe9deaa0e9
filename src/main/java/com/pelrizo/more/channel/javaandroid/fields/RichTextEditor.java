package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;
import android.text.Html;
import android.view.KeyEvent;

import com.pelrizo.more.channel.javaandroid.fields.controls.RichEditText;

/**
 * Once the owner is filled and it is enabled, copies its HTML into the owner's value on every key
 * event and text change.
 */
class RichTextEditor  extends RichEditText {
    final TextFieldBlock owner;

    RichTextEditor(TextFieldBlock owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = super.onKeyUp(keyCode, event);
        if(this.owner.filled && this.isEnabled()) {
            // Writes the field directly, bypassing setValue and its view update.
            this.owner.value = Html.toHtml(this.getText());
        }

        return handled;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The EditText constructor sets its text before owner is assigned.
        if(this.owner != null && this.owner.filled && this.isEnabled()) {
            this.owner.value = Html.toHtml(this.getText());
        }

    }
}
