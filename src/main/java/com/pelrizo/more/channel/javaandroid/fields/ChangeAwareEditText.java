package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;
import android.widget.EditText;

class ChangeAwareEditText  extends EditText {
    final RefField owner;

    ChangeAwareEditText(RefField owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Every text change, including programmatic ones, refreshes the owner's search after the
        // base handling. The EditText constructor sets its text before owner is assigned.
        if (this.owner != null)
            this.owner.updateSearch();
    }
}
