/*
 * Forwards a click on the header's action view to fireAction on the header's section field.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.View;

class HeaderActionClickListener implements View.OnClickListener 
{
    final HeaderView header;

    HeaderActionClickListener(HeaderView header) 
    {
        this.header = header;
    }

    @Override
    public void onClick(View v) 
    {
        this.header.field.fireAction();
    }
}
