/*
 * Finishes a confirmed single-account removal on the UI thread. It detaches the row views unless
 * the active account was removed, closes the accounts dialog, and passes the account to storage
 * addItem.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.ViewGroup;

class RemoveViewsCallback implements Runnable
{
    final RemoveAccountTask removeTask;

    final boolean removedCurrent;

    RemoveViewsCallback(RemoveAccountTask removeTask, boolean removedCurrent)
    {
        this.removeTask = removeTask;
        this.removedCurrent = removedCurrent;
    }

    @Override
    public void run()
    {
        if (!removedCurrent && removeTask.views != null)
        {
            for (int i = 0; i < removeTask.views.length; i++)
            {
                // Views without a parent are skipped, so a row that is already detached does not
                // fail the cast.
                if (removeTask.views[i].getParent() != null)
                    ((ViewGroup) removeTask.views[i].getParent()).removeView(removeTask.views[i]);
            }
        }

        if (removeTask.settingsForm.accountsDialog != null)
            removeTask.settingsForm.accountsDialog.dismiss();

        removeTask.settingsForm.getStorage().addItem(removeTask.account);
    }
}
