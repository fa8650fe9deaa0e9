package com.pelrizo.more.channel.javaandroid.fields;

import android.view.KeyEvent;
import android.view.View;
import com.pelrizo.more.channel.javaandroid.fields.controls.LimitedEditText;

/**
 * Used by {@link NibField}.
 */
class NibKeyListener implements View.OnKeyListener {

    final NibField owner;
    final LimitedEditText field;

    NibKeyListener(NibField owner, LimitedEditText field) {

        this.owner = owner;
        this.field = field;
    }

    /**
     * Rewrites the text through NibField.toText on every key event so the groups stay spaced. It
     * returns true only for a handled delete, which consumes it so the default delete does not
     * remove a second character.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        boolean deletingSpaces;

        String value = field.getText().toString();

        int superIndex = field.getSelectionEnd();

        int lastPos = field.length();

        // Check if the user wants to append to the end.
        boolean addToEnd = lastPos == superIndex;

        // Only a delete with text left of the cursor is handled by hand. The character just before
        // the cursor is removed.
        if (deletingSpaces = keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                && value.length() > 0 && superIndex > 0) {

            // Get value without the removed characters.
            if (superIndex == value.length()) {

                value = value.substring(0, superIndex - 1);

            } else {

                value = value.substring(0, superIndex - 1) + value.substring(superIndex, value.length());
            }

            // The cursor moves back one for the removed character, then one more for each space
            // left before it, because toText re-inserts the spaces.
            superIndex--;

            int cursor = superIndex;

            for (int pos = 0; pos < cursor; ++pos) {

                if (value.charAt(pos) == ' ') {

                    // Since the spaces characters are not real (invented),
                    // we must decrement the new position.
                    superIndex--;
                }
            }
        }

        // Spaces are stripped first, so toText regroups from plain digits.
        value = owner.toText(value.replace(" ", ""));

        field.setText(value);

        // Move to the end of the new text if the user was appending and nothing was deleted.
        if (addToEnd && !deletingSpaces) {

            superIndex = field.length();
        }

        field.setSelection(superIndex);

        // Return whether a deletion was handled.
        return deletingSpaces;
    }
}
