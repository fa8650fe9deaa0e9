/*
 * Click handler that starts a flow from the account's "code" and "layout" entries, using the
 * form's kernel channel. Both entries are cast to String, so each must hold a String or null.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.View;

import com.pelrizo.java.util.Dictionary2;

class LayoutClickListener implements View.OnClickListener
{
    final SettingsForm settingsForm;

    final Dictionary2 account;

    LayoutClickListener(SettingsForm settingsForm, Dictionary2 account)
    {

        this.settingsForm = settingsForm;
        this.account = account;
    }

    @Override
    public void onClick(View v)
    {
        settingsForm.getChannel().startFlow((String)account.get("code"), (String) account.get("layout"), settingsForm.getKernelChannel());
    }
}
