/*
 * Click listener that opens the notes dialog of the AnnotatedValueField it was created for.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

class ClickHandler implements View.OnClickListener
{
    final AnnotatedValueField owner;

    ClickHandler(AnnotatedValueField owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(View view)
    {
        owner.showNotesDialog();
    }
}
