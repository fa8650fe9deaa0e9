/*
 * Handles a tap on a row's action view: the row action starts on a new SwipeActionThread while the
 * open row slides closed.
 */
package com.brarolor.grid;

import android.view.View;

class SwipeActionClickListener implements View.OnClickListener {
    final SwipeRowView rowView;

    SwipeActionClickListener(SwipeRowView rowView) {
        super();
        this.rowView = rowView;
    }

    @Override
    public void onClick(View v) {
        new SwipeActionThread(this).start();
        if (rowView.listField.gestureListener != null)
            rowView.listField.gestureListener.resetSwipe();
    }
}
