/*
 * Background thread that hands the clicked row's RequestState data to the list field's
 * performRowAction and, once that call returns, asks the field to refresh in the background.
 */
package com.brarolor.grid;

import com.pelrizo.more.channel.javaandroid.fields.legacy.RequestState;

class SwipeActionThread extends Thread {
    final SwipeActionClickListener clickListener;

    SwipeActionThread(SwipeActionClickListener clickListener) {
        super();
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        RequestState state = (RequestState) clickListener.rowView.getValue();
        clickListener.rowView.listField.performRowAction(state.data);
        clickListener.rowView.listField.refreshInBackground();
    }
}
