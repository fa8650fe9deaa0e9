package com.pelrizo.more.channel.javaandroid.presentation;

import android.app.AlertDialog;
import android.view.View;

import com.pelrizo.more.util.java.presentation.ResourceManager;

/**
 * Account actions of the settings panel: open the accounts dialog, add an account through the
 * login modal, or remove every account after a confirmation.
 */
class AccountsActionListener implements View.OnClickListener {
    static final int MANAGE = 0;
    static final int ADD = 1;
    static final int REMOVE_ALL = 2;

    final SettingsForm form;
    final int action;

    AccountsActionListener(SettingsForm form, int action) {
        this.form = form;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        if (action == MANAGE) {
            form.showAccounts();
        } else if (action == ADD) {
            if (form.accountsDialog != null)
                form.accountsDialog.dismiss();
            new AccountSwitchTask(form, null, SettingsForm.AccountAction.ADD_ACCOUNT).execute();
        } else {
            new AlertDialog.Builder(form.context)
                    .setMessage(ResourceManager.resolveKey("more-accounts-removeall-question"))
                    .setPositiveButton(ResourceManager.resolveKey("Yes"), new RemoveAllConfirmListener(form, form.getStorage().getItems()))
                    .setNegativeButton(ResourceManager.resolveKey("No"), new DismissClickListener(form))
                    .show();
        }
    }
}
