/*
 * Clickable text span bound to one entity dictionary. A click flags the owning LinkTextView and
 * passes the dictionary to that view's action listener, if one is set.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.text.style.ClickableSpan;
import android.view.View;

import com.pelrizo.java.util.Dictionary2;

class EntityClickableSpan extends ClickableSpan {
    final LinkTextView owner;

    private Dictionary2 entry;

    public EntityClickableSpan(final LinkTextView pLinkTextView, Dictionary2 pEntry) {
        owner = pLinkTextView;

        entry = pEntry;
    }

    @Override
    public void onClick(View widget) {
        // Set before the listener runs, so the owner's dispatchTouchEvent keeps this up event
        // marked as consumed.
        owner.linkClicked = true;
        if(owner.actionListener != null)
            owner.actionListener.onEntityAction(entry);
    }
}
