/*
 * Background task that processes a confirmed list of accounts. onPreExecute shows a progress
 * dialog on the UI thread. doInBackground may sync, then passes every account to storage addItem,
 * holding the active account back until last. onPostExecute closes the accounts dialog and the
 * progress dialog.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.database.SyncChannel;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.presentation.ResourceManager;

class RemoveAllAccountsTask extends AsyncTask<Void,Integer,Void>
{
    final SettingsForm settingsForm;

    private ProgressDialog progressDialog;

    private Sequence accounts;

    public RemoveAllAccountsTask(SettingsForm settingsForm, Sequence accounts)
    {
        this.settingsForm = settingsForm;
        this.accounts = accounts;
    }

    /**
     * Both dialogs are null-checked, since the accounts dialog may not exist and the progress
     * dialog is created only in onPreExecute.
     */
    protected void onPostExecuteImpl(Void result)
    {
        super.onPostExecute(result);

        if (settingsForm.accountsDialog != null)
            settingsForm.accountsDialog.dismiss();

        if (progressDialog != null)
            progressDialog.dismiss();
    }

    protected Void removeOtherAccounts(Void... params)
    {
        // With sync-on-change on, syncInternal runs here on the background thread before any
        // account is passed on.
        if (Settings.getBoolean("channel.multipleAccounts.syncOnChange"))
            ((SyncChannel)settingsForm.getKernelChannel()).syncInternal(false, true);

        Dictionary2 current = null;

        for (int i = 0; i < accounts.count(); i++)
        {
            Dictionary2 account = (Dictionary2)accounts.get(i);

            boolean activeAccount = settingsForm.getAccount().getUser().equals(account.get("code")) && settingsForm.getAccount().getOrgunit().equals(account.get("orgunit"));

            if (!activeAccount)
                settingsForm.getStorage().addItem(account);
            else
                current = account;
        }

        // The active account is passed last. If no account matched, current is still null and null
        // is passed.
        settingsForm.getStorage().addItem(current);

        return null;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        return removeOtherAccounts(params);
    }

    @Override
    protected void onPostExecute(Void result)
    {
        onPostExecuteImpl(result);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        progressDialog = new ProgressDialog(settingsForm.context);
        progressDialog.setMessage(ResourceManager.resolveKey("more-accounts-removeall-loader") + "...");
        progressDialog.show();
    }
}
