/*
 * Click handler for switching to one account. It closes the accounts dialog first. When
 * channel.multipleAccounts.syncOnChange is set, it runs an AccountSwitchTask with SWITCH_ACCOUNT.
 * Otherwise it calls storage removeItem with the account directly, without any sync.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.View;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.Settings;

class SwitchAccountClickListener implements View.OnClickListener
{
    final SettingsForm settingsForm;
    final Dictionary2 account;

    SwitchAccountClickListener(SettingsForm settingsForm, Dictionary2 account)
    {

        this.settingsForm = settingsForm;
        this.account = account;
    }

    @Override
    public void onClick(View v)
    {
        if (settingsForm.accountsDialog != null)
            settingsForm.accountsDialog.dismiss();

        if (Settings.getBoolean("channel.multipleAccounts.syncOnChange"))
            new AccountSwitchTask(settingsForm, account, SettingsForm.AccountAction.SWITCH_ACCOUNT).execute(new Void[0]);
        else
            settingsForm.getStorage().removeItem(account);
    }
}
