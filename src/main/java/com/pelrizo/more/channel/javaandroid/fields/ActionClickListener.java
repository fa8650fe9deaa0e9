/*
 * Opens the host map field's marker list whenever the view this listener is attached to is
 * clicked.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

    final MapField host;

    ActionClickListener(MapField host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.showMarkerList();
    }
}
