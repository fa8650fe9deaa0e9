/*
 * Click listener bound to one row index: a tap on its view calls handleRowSelectAt on the owning
 * SectionedListBase with the position fixed at construction.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

/**
 * Selects the row at its position in a SectionedListBase.
 */
class RowClickListener implements View.OnClickListener {

    final SectionedListBase owner;
    final int position;

    RowClickListener(SectionedListBase owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        owner.handleRowSelectAt(position);
    }
}
