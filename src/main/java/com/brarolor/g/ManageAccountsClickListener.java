/*
 * Click handler that AccountSettingsForm attaches to the Manage Accounts row when multiple
 * accounts are enabled.
 */
package com.brarolor.g;

import android.view.View;

/**
 * Forwards the click to the form's showAccounts.
 */
class ManageAccountsClickListener
    implements View.OnClickListener
{
    ManageAccountsClickListener(AccountSettingsForm form)
    {
        this.form = form;
    }

    @Override
    public void onClick(View view)
    {
        form.showAccounts();
    }

    final AccountSettingsForm form;
}
