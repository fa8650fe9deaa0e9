/*
 * Click handler for the Logout row that calls logout on the account settings form's layout
 * listener.
 */
package com.brarolor.g;

import android.view.View;

class LogoutClickListener
    implements View.OnClickListener
{
    LogoutClickListener(AccountSettingsForm form)
    {
        this.form = form;
    }

    @Override
    public void onClick(View view)
    {
        form.layout.listener.logout();
    }

    final AccountSettingsForm form;
}
