/*
 * Click listener that ignores the clicked view and calls showExpandedView on its grid controller
 * for every click.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.view.View;

class GridAddClickListener implements android.view.View.OnClickListener
{
    final LegacyGridController controller;

    GridAddClickListener(LegacyGridController legacygridcontroller)
    {
        super();
        controller = legacygridcontroller;
    }

    public void onClick(View view)
    {
        controller.showExpandedView();
    }
}
