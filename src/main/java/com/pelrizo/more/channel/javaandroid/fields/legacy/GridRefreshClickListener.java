/*
 * Click listener that ignores the clicked view and calls runSelectAction on its grid controller
 * for every click.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.view.View;

class GridRefreshClickListener
    implements android.view.View.OnClickListener
{
    final LegacyGridController controller;

    GridRefreshClickListener(LegacyGridController legacygridcontroller)
    {
        super();
        controller = legacygridcontroller;
    }

    public void onClick(View view)
    {
        controller.runSelectAction();
    }
}
