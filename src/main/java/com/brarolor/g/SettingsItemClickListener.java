/*
 * Click handler for a settings row that asks the form's layout listener to navigate, passing the
 * item's code and layout strings and the form's kernel channel.
 */
package com.brarolor.g;

import android.view.View;

import com.pelrizo.java.util.Dictionary2;

class SettingsItemClickListener implements View.OnClickListener
{
    SettingsItemClickListener(AccountSettingsForm form, Dictionary2 item)
    {
        this.form = form;
        this.item = item;
    }

    @Override
    public void onClick(View view)
    {
        form.layout.listener.navigate((String)item.get("code"), (String)item.get("layout"), form.getKernelChannel());
    }

    final AccountSettingsForm form;
    final Dictionary2 item;
}
