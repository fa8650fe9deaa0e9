/*
 * Click handler bound to one account row. It hands that account to SettingsForm.removeAccount,
 * together with a two-element array holding the row layout first and the row view second. All four
 * fields are set once in the constructor.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.View;
import android.widget.LinearLayout;

import com.pelrizo.java.util.Dictionary2;

class AccountRowClickListener implements View.OnClickListener
{
    final SettingsForm settingsForm;

    final Dictionary2 account;
    final LinearLayout rowLayout;
    final View rowView;

    AccountRowClickListener(SettingsForm settingsForm, Dictionary2 account, LinearLayout rowLayout, View rowView)
    {
        this.settingsForm = settingsForm;
        this.account = account;
        this.rowLayout = rowLayout;
        this.rowView = rowView;
    }

    @Override
    public void onClick(View v)
    {
        settingsForm.removeAccount(account, new View[] { rowLayout, rowView });
    }
}
