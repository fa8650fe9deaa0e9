/*
 * Click handler that hides the footer, then asks the host to save the selected position.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

/**
 * Accept button of the map footer: keeps the placed position.
 */
class FooterOkClickListener implements View.OnClickListener {

    final MapField host;

    FooterOkClickListener(MapField host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.footerLayout.setVisibility(View.GONE);
        host.saveSelectedPosition();
    }
}
