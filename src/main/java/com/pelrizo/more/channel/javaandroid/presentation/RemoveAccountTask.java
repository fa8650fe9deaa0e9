/*
 * Asks for confirmation before removing one account, then posts RemoveViewsCallback to the UI
 * thread to finish. The account counts as the active one when its "code" and "orgunit" match the
 * form account's user and orgunit. In that case the task may first sync all data and then checks
 * for unsent data. Any other account gets only one confirmation. Every refused prompt returns
 * early and leaves everything unchanged.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.View;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.database.EntityStore;
import com.pelrizo.more.channel.database.SyncChannel;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.presentation.ResourceManager;

class RemoveAccountTask implements Runnable
{
    final SettingsForm settingsForm;

    final Dictionary2 account;
    final View[] views;

    RemoveAccountTask(SettingsForm settingsForm, Dictionary2 account, View[] views)
    {
        this.settingsForm = settingsForm;
        this.account = account;
        this.views = views;
    }

    @Override
    public void run()
    {
        boolean removedCurrent = settingsForm.getAccount().getUser().equals(account.get("code")) && settingsForm.getAccount().getOrgunit().equals(account.get("orgunit"));

        String question = ResourceManager.resolveKey("more-accounts-remove-question");

        if (removedCurrent)
        {
            if (!settingsForm.getChannel().askConfirmKey(question))
                return;

            // With sync-on-change on, the accounts dialog is closed first, and syncAll runs
            // between the layout's onShow and onHide calls.
            if (Settings.getBoolean("channel.multipleAccounts.syncOnChange"))
            {
            	if (settingsForm.accountsDialog != null)
            		settingsForm.accountsDialog.dismiss();

                settingsForm.layout.onShow();
                ((SyncChannel)settingsForm.getKernelChannel()).syncAll(false);
                settingsForm.layout.onHide();
            }

            if (!settingsForm.getChannel().confirmUnsentData(new EntityStore(settingsForm.getKernelChannel()), question))
                return;
        }
        else
        {
            // The unsynced-data warning is added only when no sync will happen on change.
            if (!Settings.getBoolean("channel.multipleAccounts.syncOnChange"))
                question += "\n" + ResourceManager.resolveKey("There may be unsynced data.");

            if (!settingsForm.getChannel().askConfirmKey(question))
                return;
        }

        settingsForm.layout.runOnUiThread(new RemoveViewsCallback(this, removedCurrent));
    }
}
