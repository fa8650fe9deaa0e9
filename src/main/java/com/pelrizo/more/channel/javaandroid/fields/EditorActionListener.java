/*
 * Handles the soft keyboard's action key for a TextField2. When the field's keyboardaction
 * property is "go" and the keyboard reports Done, it clicks the body view of the first ActionBase
 * field on the same parent, as if the user had pressed that action.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.pelrizo.java.util.Sequence;

class EditorActionListener implements TextView.OnEditorActionListener {
    final TextField2 owner;

    EditorActionListener(TextField2 owner) {
        this.owner= owner;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Any other property value or action id falls through to the end. False is returned on
        // every path, so the action is never reported as consumed.
        if (this.owner.properties.get("keyboardaction") != null && actionId == EditorInfo.IME_ACTION_DONE) {
            if(this.owner.properties.get("keyboardaction").equals("go")) {
                Sequence pageFields = owner.getParentField().getFields();
                for(int i= 0; i < pageFields.count(); i++) {
                    // Only the first ActionBase in field order is clicked, because the loop
                    // returns right after it.
                    if(pageFields.get(i) instanceof ActionBase) {
                        ((View) ((ActionBase) pageFields.get(i)).getBodyView()).performClick();
                        return false;
                    }
                }
                return false;
            }
        }
        return false;
    }
}
