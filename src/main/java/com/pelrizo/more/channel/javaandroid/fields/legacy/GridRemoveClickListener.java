/*
 * Click listener that hands the clicked view to its grid controller's onRemoveClick, so the
 * controller can tell which view was pressed.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.view.View;

class GridRemoveClickListener
    implements android.view.View.OnClickListener
{
    final LegacyGridController controller;

    GridRemoveClickListener(LegacyGridController legacygridcontroller)
    {
        super();
        controller = legacygridcontroller;
    }

    public void onClick(View view)
    {
        controller.onRemoveClick(view);
    }
}
