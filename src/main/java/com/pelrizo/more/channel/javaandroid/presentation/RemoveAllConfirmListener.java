/*
 * Confirmation-dialog handler that starts a RemoveAllAccountsTask over the stored account
 * sequence. Dialog clicks arrive on the UI thread, which AsyncTask.execute requires. Each positive
 * click creates a new task, because an AsyncTask can execute only once.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.content.DialogInterface;

import com.pelrizo.java.util.Sequence;

class RemoveAllConfirmListener implements DialogInterface.OnClickListener
{
    final SettingsForm settingsForm;

    final Sequence accounts;

    RemoveAllConfirmListener(SettingsForm settingsForm, Sequence accounts)
    {
        this.settingsForm = settingsForm;
        this.accounts = accounts;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Any button but the positive one leaves all accounts in place.
        if (which == DialogInterface.BUTTON_POSITIVE)
            new RemoveAllAccountsTask(settingsForm, accounts).execute();
    }
}
