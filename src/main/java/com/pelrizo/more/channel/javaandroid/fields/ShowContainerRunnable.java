/*
 * Runnable that rebuilds the pan balloon: it duplicates the overlay info field from the page's
 * request data, fills it with the place data and swaps it into panInfoLayout.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;

/**
 * Shows the overlay info field, filled with the data of the panned-to place, in the pan balloon.
 */
class ShowContainerRunnable implements Runnable {

    final MapField host;
    final Dictionary2 panData;

    ShowContainerRunnable(MapField host, Dictionary2 panData) {
        this.host = host;
        this.panData = panData;
    }

    @Override
    public void run() {
        // The balloon layout or the page may be gone by the time this runs; then nothing happens.
        if (host.panInfoLayout == null || host.getPage() == null) return;
        Dictionary2 params = host.getPage().getContext().getRequestData();
        // The place data goes into the request data under "fieldsValue" before duplicate receives
        // these params.
        params.put("fieldsValue", panData);
        FieldControl info = (FieldControl) host.overlayInfoField.duplicate(2, params);
        info.setValue(panData);
        host.panInfoLayout.removeAllViews();
        host.panInfoLayout.addView(info.getContainer());
        // The balloon is filled either way but fades in only while panInfoVisible is set.
        if (host.panInfoVisible) host.fadeInPanInfo();
    }
}
